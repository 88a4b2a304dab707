/*
 * Tests the widget provider and TickService under Robolectric, with the test playing the system's
 * part. Start requests that the app queues are taken off the shadow application and run through
 * one service controller, created on first use. setUp clears the static settings instance, and the
 * service is destroyed after each test, so colour, mode and timer don't carry over. The tests
 * check how placing, resizing and disabling widgets, foreground mode and opening the clock screen
 * each start, restart or stop TickService.
 */
package com.dalteno.clock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private AppWidgetManager widgets;
    /**
     * Null until runStartedService first runs, and reset to null by any test that destroys the
     * service itself.
     */
    private ServiceController<TickService> service;

    @Before
    public void setUp() {
        // ClockSettings.instance is static and outlives each test, so it is reset to null before
        // each one.
        ClockSettings.instance = null;
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
    }

    @After
    public void stopTimer() {
        if (service != null) {
            // Destroying the service matters because TickService.timer is static;
            // restartRereadsPeriodAndDisableStops shows that destroy leaves it null.
            service.destroy();
        }
    }

    /** Runs the command that the app last asked the system to start TickService with. */
    private String runStartedService() {
        // Expects a queued request: with none, intent is null and getAction throws
        // NullPointerException.
        Intent intent = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(TickService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return intent.getAction();
    }

    @Test
    public void placedWidgetTicksWithTimeInColour() throws Exception {
        ClockSettings.getInstance(app).color = 0xff00ff00;
        int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.main);
        // Placing one widget queues exactly two requests, in this order: a start, then a restart.
        assertEquals("TICK_START", runStartedService());
        assertEquals("TICK_RESTART", runStartedService());

        // Waits just past a second so an update is due, then runs what the main looper has queued.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        View view = shadowOf(widgets).getViewFor(widget);
        TextView time = view.findViewById(R.id.ClockDisplay);
        // Examples: " 9:05" and "12 30" both match; the first character is a space, 1 or 2, and
        // the separator is a colon or a space.
        assertTrue(time.getText().toString().matches("[ 12]\\d[: ][0-5]\\d"));
        assertEquals(0xff00ff00, time.getCurrentTextColor());
        assertTrue(((TextView) view.findViewById(R.id.Date)).getText().length() > 0);
        // Without foreground mode, the service has been taken out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void foregroundModeKeepsServiceInForeground() {
        ClockSettings.getInstance(app).foregroundMode = true;
        WidgetProvider.startService(app, new Intent(app, TickService.class).setAction("TICK_START"));
        runStartedService();
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Foreground mode also registers exactly one notification channel.
        assertEquals(1, app.getSystemService(NotificationManager.class).getNotificationChannels().size());
    }

    @Test
    public void restartRereadsPeriodAndDisableStops() {
        WidgetProvider.startService(app, new Intent(app, TickService.class).setAction("TICK_START"));
        runStartedService();
        // TickService.timer is static, so the object is kept to compare identity after the
        // restart.
        Timer first = TickService.timer;
        // An options change for any widget id, here 1 with null options, requests TICK_RESTART,
        // which replaces the timer with a new one.
        new WidgetProvider().onAppWidgetOptionsChanged(app, widgets, 1, null);
        assertEquals("TICK_RESTART", runStartedService());
        assertNotSame(first, TickService.timer);

        new WidgetProvider().onDisabled(app);
        assertEquals(TickService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A stop request only gets queued, so the test destroys the service itself and clears the
        // field so stopTimer doesn't destroy it twice.
        service.destroy();
        service = null;
        assertNull(TickService.timer);
    }

    @Test
    public void clockScreenUpdatesWidgetsOrStopsService() {
        // With no widgets placed, opening the clock screen asks the system to stop TickService.
        Robolectric.buildActivity(DalteNoClock.class).setup();
        assertEquals(TickService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.main);
        // Drops the requests queued by placing the widget, so the next one read comes from the
        // activity.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(DalteNoClock.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TICK_RESTART", shadowOf(app).getNextStartedService().getAction());
    }
}
