package com.dalteno.clock2;

import android.content.Context;
import android.util.Log;

import common.LauncherInfo;

/**
 * Loader that supplies the LauncherInfo array listed by LauncherSelectorFragment.
 */
public class AppListLoader extends z.a_2<LauncherInfo[]> {
    private static final String logTag = "b";

    AppListLoader(Context context) {
        super(context);
    }

    @Override
    public LauncherInfo[] B() {
        Log.d(logTag, "Loader BG.");
        return LauncherInfo.load(i());
    }

    @Override
    protected void p() {
        h();
    }
}
