/*
 * Turns widget lifecycle broadcasts into TickService commands. Enabling the first widget sends
 * TICK_START. Option changes and updates send TICK_RESTART, so the tick period is reread.
 * Disabling the last widget stops the service.
 */
package com.dalteno.clock2;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * From API 26 (O), starting a service from the background requires startForegroundService;
     * earlier releases use startService.
     */
    static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Log.i("WidgetProvider", "onAppWidgetOptionsChanged()");
        Intent intent = new Intent(context, TickService.class);
        intent.setAction("TICK_RESTART");
        startService(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        Log.i("WidgetProvider", "onDisabled()");
        Intent intent = new Intent(context, TickService.class);
        intent.setAction("TICK_STOP");
        // stopService ends the service, whose onDestroy cancels the timer; onStartCommand does not
        // run on this path, so TICK_STOP is not read here.
        context.stopService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        Log.i("WidgetProvider", "onEnabled()");
        Intent intent = new Intent(context, TickService.class);
        intent.setAction("TICK_START");
        startService(context, intent);
    }

    /**
     * Also reached by DalteNoClock's broadcast, so a changed blink period or foreground mode is
     * picked up.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.i("WidgetProvider", "onUpdate() - " + appWidgetIds.length + " widgets");
        Intent intent = new Intent(context, TickService.class);
        intent.setAction("TICK_RESTART");
        startService(context, intent);
    }
}
