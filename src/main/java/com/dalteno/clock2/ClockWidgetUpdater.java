/*
 * Pushes the current clock text and settings onto every home-screen instance of the widget.
 * updateAll looks up the ids of all widgets bound to WidgetProvider and passes them to
 * updateWidgets. updateWidgets reads ClockSettings once, refreshes the shared ClockTime, and fills
 * a single RemoteViews with the click intent, the color and the text before sending it to each id.
 */
package com.dalteno.clock2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

public class ClockWidgetUpdater {

    static void setClockText(RemoteViews updateViews, ClockTime clock) {
        updateViews.setTextViewText(R.id.ClockDisplay, clock.display);
        updateViews.setTextViewText(R.id.ClockSeconds, clock.seconds);
        updateViews.setTextViewText(R.id.Date, clock.date);
        updateViews.setTextViewText(R.id.AMPM, clock.ampm);
    }

    static void setClockColor (RemoteViews updateViews, int displayColor) {
        updateViews.setTextColor(R.id.ClockDisplay, displayColor);
        updateViews.setTextColor(R.id.ClockSeconds, displayColor);
        updateViews.setTextColor(R.id.AMPM, displayColor);
        updateViews.setTextColor(R.id.Date, displayColor);
    }

    public static void updateAll (Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), WidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager wm, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        ClockSettings settings = ClockSettings.getInstance(context);
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
        updateViews.setOnClickPendingIntent(R.id.GroupDisplay, settings.launchIntent);
        setClockColor(updateViews, settings.color);
        // The AM/PM setting also acts as the 12-hour switch, so turning it off gives a 24-hour
        // hour and an empty marker.
        ClockTime.getInstance().update(settings.showDate, settings.showAmPm, settings.blinkEnabled);
        setClockText(updateViews, ClockTime.getInstance());
        // The same RemoteViews goes to every id, so all widgets show identical content; an empty
        // id array sends nothing.
        for (int i=0; i<N; i++) {
            wm.updateAppWidget(appWidgetIds[i], updateViews);
        }
    }
}
