/*
 * Collects every launcher-visible activity into immutable records, each holding an intent that
 * starts that exact activity, its label and its icon. load returns them as an array sorted by
 * label, ignoring case.
 */
package common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An app that the launcher can start: the intent that starts it, its label and its icon.
 */
public class LauncherInfo {
    public final Intent intent;
    public final String label;
    public final Drawable icon;

    public LauncherInfo(Intent intent, String label, Drawable icon) {
        this.intent = intent;
        this.label = label;
        this.icon = icon;
    }

    /**
     * Every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER, in label order.
     */
    public static LauncherInfo[] load(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<LauncherInfo> apps = new ArrayList<LauncherInfo>();
        for (ResolveInfo info : pm.queryIntentActivities(query, 0)) {
            ActivityInfo activity = info.activityInfo;
            // The intent names the exact component, so no other activity of the same package can
            // answer it.
            Intent start = Intent.makeMainActivity(new ComponentName(activity.packageName, activity.name));
            // NEW_TASK lets the intent be started from a non-activity context, as a widget tap
            // does.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apps.add(new LauncherInfo(start, info.loadLabel(pm).toString(), info.loadIcon(pm)));
        }
        Collections.sort(apps, new Comparator<LauncherInfo>() {
            @Override
            public int compare(LauncherInfo a, LauncherInfo b) {
                // Case-insensitive: Notes, alarm pro and Clock sort as alarm pro, Clock, Notes.
                // Labels equal apart from case keep query order, since Collections.sort is stable.
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        // No matching activities yields an empty array.
        return apps.toArray(new LauncherInfo[apps.size()]);
    }
}
