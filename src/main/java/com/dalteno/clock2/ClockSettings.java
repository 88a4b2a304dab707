/*
 * Holds the clock's display options and the PendingIntent built from the chosen launcher URI. Both
 * are read once from the default SharedPreferences into a single process-wide instance. setColor
 * and each toggle change the in-memory field first and then write the same key with apply(), so
 * code holding the shared instance sees the new value at once while the disk write finishes later.
 * setLauncher stores the URI and rebuilds launchIntent from it. keepAliveEnabled is never
 * persisted; it reflects the battery-optimisation state as of the last updateKeepAlive call.
 */
package com.dalteno.clock2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URISyntaxException;

public class ClockSettings {
    static final String logTag = ClockSettings.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the process; the constructor is the only
     * place preferences are read, so later reads come from memory.
     */
    static ClockSettings instance;

    int color = 0xffff0000; // red
    boolean showDate = true;
    boolean showAmPm = false;
    boolean blinkEnabled = true;
    boolean foregroundMode = false;

    /**
     * False until updateKeepAlive runs on API 23 or later.
     */
    boolean keepAliveEnabled = false;
    /**
     * The constructor assigns this on both the parsed path and the fallback path of
     * loadLauncherIntent.
     */
    PendingIntent launchIntent = null;

    ClockSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        color = prefs.getInt("color", 0xffff0000);
        showAmPm = prefs.getBoolean("opt_ampm", false);
        showDate = prefs.getBoolean("opt_date", true);
        blinkEnabled = prefs.getBoolean("opt_blink", true);
        foregroundMode = prefs.getBoolean("opt_foreground", false);
        // The default is an intent URI that opens DalteNoClock, in the form Intent.parseUri
        // reads.
        String lastIntentName = prefs.getString(
                "opt_launcher",
                "#Intent;action=android.intent.action.MAIN;launchFlags=0x10000000;component=com.dalteno.clock2/.DalteNoClock;end");
        Log.i(logTag, "Loaded color: " + color
                + " showAMPM: " + showAmPm
                + " showDate: " + showDate
                + " blink: " + blinkEnabled);
        Log.i(logTag, "Loaded intent: " + lastIntentName);

        loadLauncherIntent(lastIntentName, context);
    }

    private void loadLauncherIntent(String uri, Context context) {
        try {
            // Parsing with flags 0 reads the intent URI form that LauncherSelectorFragment
            // produces with Intent.toUri(0).
            launchIntent = PendingIntent.getActivity(context, 0, Intent.parseUri(uri, 0), getLaunchFlags());
        } catch (URISyntaxException e) {
            // A stored URI that cannot be parsed falls back to launching this app's main activity,
            // so launchIntent is still set.
            Log.e(logTag, e.toString());
            Intent i = new Intent(context, DalteNoClock.class);
            launchIntent = PendingIntent.getActivity(context, 0, i, getLaunchFlags());
        }
    }

    private static int getLaunchFlags() {
        // FLAG_IMMUTABLE is passed only above API 23 (M); on 23 and below no flags are passed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE;
        } else {
            return 0;
        }
    }

    /**
     * Builds the instance on the first call only; a context passed on any later call is ignored.
     */
    static ClockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ClockSettings(context);
        }

        return instance;
    }

    /**
     * The field changes before the asynchronous apply(), so DalteNoClock.applyTextColor, called
     * right after, already paints the new colour.
     */
    void setColor(int color, Context context) {
        this.color = color;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("color", color);
        editor.apply();
    }

    void setLauncher(String uri, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("opt_launcher", uri);
        editor.apply();
        // Rebuilds launchIntent so the new choice takes effect without recreating the settings
        // instance.
        loadLauncherIntent(uri, context);
    }

    void toggleAmPm(Context context) {
        showAmPm = !showAmPm;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("opt_ampm", showAmPm);
        editor.apply();
    }

    void toggleBlink(Context context) {
        blinkEnabled = !blinkEnabled;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("opt_blink", blinkEnabled);
        editor.apply();
    }

    void toggleDate(Context context) {
        showDate = !showDate;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("opt_date", showDate);
        editor.apply();
    }

    void toggleForeground(Context context) {
        foregroundMode = !foregroundMode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("opt_foreground", foregroundMode);
        editor.apply();
    }

    /**
     * On API 23 and later, asks PowerManager whether this package is exempt from battery
     * optimisation. On older releases keepAliveEnabled keeps its previous value, which starts
     * false.
     */
    public void updateKeepAlive(Context context) {
        if (canKeepAlive(context)) {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            this.keepAliveEnabled =
                    powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            Log.d(logTag, "Keep-Alive: " + keepAliveEnabled);
        }
    }

    /**
     * True from API 23 (M), the level where isIgnoringBatteryOptimizations is available.
     */
    public boolean canKeepAlive(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}
