/*
 * List adapter that shows each LauncherInfo as an icon-and-label row inflated from
 * R.layout.launcher, reusing recycled rows. setItems replaces the whole content; a null array
 * leaves the list empty.
 */
package com.dalteno.clock2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import common.LauncherInfo;

public class LauncherAdapter extends ArrayAdapter<LauncherInfo> {

    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public LauncherAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * clear and each add notify the list by default, so the view is told of a change once per
     * item.
     */
    void setItems(LauncherInfo[] items) {
        clear();
        if (items != null) {
            for (LauncherInfo item : items) {
                add(item);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. The icon and label are rebound every
        // time, since a reused row still shows its previous item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.launcher, parent, false);
        }

        final LauncherInfo item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.launcher_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.launcher_name)).setText(item.label);

        return convertView;
    }
}
