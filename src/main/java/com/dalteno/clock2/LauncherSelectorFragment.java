/*
 * Runs AppListLoader through the LoaderManager once the view exists. It receives the app array in
 * onLoadFinished, which stores it in apps and reapplies the filter to refill LauncherAdapter. The
 * filter starts as a pattern for clock-like app names and is kept across recreation through the
 * saved state. Tapping the appended "more apps..." row clears the filter instead of choosing an
 * app. Choosing a real app passes its URI and label to the hosting activity and dismisses the
 * dialog.
 */
package com.dalteno.clock2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import common.LauncherInfo;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Dialog listing launchable apps, filtered by a case-insensitive regular expression on the label.
 * The chosen intent URI goes to getActivity() through LauncherSelectedListener.
 */
public class LauncherSelectorFragment extends DialogFragment
        implements LoaderManager.LoaderCallbacks<LauncherInfo[]> {
    public final static String logTag = LauncherSelectorFragment.class.getSimpleName();

    interface LauncherSelectedListener {
        void onLauncherSelected(String intentUri, String label);
    }

    LauncherAdapter adapter;
    LauncherInfo[] apps;
    String filter;

    public static LauncherSelectorFragment newInstance() {
        Bundle args = new Bundle();
        LauncherSelectorFragment f = new LauncherSelectorFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so a recreated dialog keeps the current filter. onCreate restores it.
        outState.putString("FILTER", filter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadFinished(Loader<LauncherInfo[]> loader, LauncherInfo[] data) {
        Log.d(logTag, "onLoadFinished()");
        setApps(data);
    }

    /**
     * Null apps empties the list, and an empty filter shows every app. Otherwise it keeps the apps
     * whose label contains a match and appends the "more apps..." row; for example, the filter
     * "clock|alarm" keeps "Alarm Clock" and "CLOCK".
     */
    void applyFilter() {
        if (apps == null) {
            adapter.setItems(null);
        } else if (filter.isEmpty()) {
            adapter.setItems(apps);
        } else {
            ArrayList<LauncherInfo> filtered = new ArrayList<LauncherInfo>();
            // Compiled on each call; a filter that is not a valid regular expression would throw
            // PatternSyntaxException here.
            Pattern p = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
            for (LauncherInfo app : apps) {
                // find() matches anywhere in the label, so "alarm" matches "My Alarm App".
                if (p.matcher(app.label).find()) {
                    filtered.add(app);
                }
            }
            // This row has a null intent, which onItemClick uses to tell it apart from a real app.
            filtered.add(new LauncherInfo(null, "more apps...", null));
            adapter.setItems(filtered.toArray(new LauncherInfo[filtered.size()]));
        }
    }

    void setApps(LauncherInfo[] a) {
        apps = a;
        applyFilter();
    }

    @Override
    public void onLoaderReset(Loader<LauncherInfo[]> loader) {
        Log.d(logTag, "onLoaderReset()");
        // Drops the array when the loader is reset, so no stale list stays on screen.
        setApps(null);
    }

    @Override
    public Loader<LauncherInfo[]> onCreateLoader(int id, Bundle args) {
        Log.d(logTag, "onCreateLoader()");

        // The id and args given to initLoader are not needed, since this fragment uses a single
        // loader.
        return new AppListLoader(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL, which keeps the title that onCreateView sets.
        setStyle(0, R.style.AppDialogWithTitle);
        if (savedInstanceState != null) {
            filter = savedInstanceState.getString("FILTER");
        }
        if (filter == null) {
            // Used when there is no saved state or the saved value was null.
            filter = "clock|calendar|alarm|planner";
        }
        Log.d(logTag, "App name filter: '" + filter + "'");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.launcher_selector, container, false);
        // DialogFragment has already created its dialog by the time onCreateView runs, so
        // requireDialog returns it here.
        requireDialog().setTitle("Widget will launch:");
        ListView lv = v.findViewById(R.id.launcher_list);
        lv.setEmptyView(v.findViewById(R.id.empty));
        adapter = new LauncherAdapter(getContext(), 0);
        // Starts empty so the empty view shows until onLoadFinished delivers data.
        adapter.setItems(null);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LauncherInfo li = (LauncherInfo) parent.getItemAtPosition(position);
                // A null intent marks the "more apps..." row. Clearing the filter makes
                // applyFilter show the full list, and that list has no extra row.
                if (li.intent == null) {
                    filter = "";
                    applyFilter();
                } else {
                    ((LauncherSelectedListener) getActivity()).onLauncherSelected(li.intent.toUri(0), li.label);
                    dismiss();
                }
            }
        });

        // Starts loader 0, or reconnects to it if it exists; existing data is delivered to
        // onLoadFinished for the new view.
        getLoaderManager().initLoader(0, null, this);
        return v;
    }
}
