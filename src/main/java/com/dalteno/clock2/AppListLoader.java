/*
 * Loads the array of launchable apps for LauncherSelectorFragment on a background thread by
 * calling LauncherInfo.load.
 */
package com.dalteno.clock2;

import android.content.Context;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import common.LauncherInfo;

public class AppListLoader extends AsyncTaskLoader<LauncherInfo[]> {
    private static final String logTag = AppListLoader.class.getSimpleName();

    AppListLoader(Context context) {
        super(context);
    }

    @Override
    public LauncherInfo[] loadInBackground() {
        Log.d(logTag, "Loader BG.");
        return LauncherInfo.load(getContext());
    }

    @Override
    protected void onStartLoading() {
        // Every start of loading forces a new query, so each start reloads the app list.
        forceLoad();
    }
}
