/*
 * While its timer runs, posts ClockWidgetUpdater.updateAll to the main thread every 500 ms with
 * blink on, or every second otherwise, starting on a whole-second boundary. The timer is static,
 * so a start request while it is running is ignored, and a restart stops it and starts it again so
 * the blink setting is reread. Every start command calls start on the registry's manager and
 * afterwards calls stop on it unless foreground mode is on.
 */
package com.dalteno.clock2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import components.ComponentRegistry;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks all widgets from a timer. It is started, restarted and stopped through action strings sent
 * by WidgetProvider and DalteNoClock.
 */
public class TickService extends Service {
    private final static String logTag = TickService.class.getName();

    /**
     * Ticks pass through this handler, so widget updates run outside the Timer thread.
     */
    final static Handler mainHandler = new Handler();
    static Timer timer;

    void startTimer() {
        // A non-null timer means ticking is already under way, so repeated TICK_START requests do
        // not add a second timer.
        if (timer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ClockWidgetUpdater.updateAll(getApplicationContext());
                        }
                    });
                }
            };

            timer = new Timer(false);
            // align timer to run on the second
            long delay = (1_000 - System.currentTimeMillis() % 1_000);
            long frequency = ClockSettings.getInstance(this).blinkEnabled ? 500 : 1_000;
            // Fixed rate keeps later ticks on the boundary set by delay; if a tick runs late, the
            // following ones run sooner to catch up instead of drifting.
            timer.scheduleAtFixedRate(task, delay, frequency);
        }
    }

    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
        Log.d(logTag, "Stopping timer.");
        stopTimer();
        Log.d(logTag, "System kills service.");
        super.onDestroy();
    }

    /**
     * @param intent  - may be null if OS restarting service after kill
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand()");
        ComponentRegistry.Companion registry = ComponentRegistry.Companion;
        registry.getManager(this).start();

        // A null intent is handled like TICK_START.
        if (intent == null) {
            // Service crashed and is being restarted.
            Log.d(logTag, "System resumes service. Start timer.");
            startTimer();
        } else {
            String startTag = intent.getAction();
            // Switching on a String throws NullPointerException if the action is null. Any action
            // other than the three below leaves the timer unchanged.
            switch (startTag) {
                case "TICK_START":
                    Log.d(logTag, "Widget requests: Start timer.");
                    startTimer();
                    break;
                case "TICK_RESTART":
                    Log.d(logTag, "Widget requests: Restart timer.");
                    stopTimer();
                    startTimer();
                    break;
                case "TICK_STOP":
                    Log.d(logTag, "Widget requests: Stop timer.");
                    stopTimer();
                    // Stopping the service also runs onDestroy, whose stopTimer call then does
                    // nothing because timer is already null.
                    stopSelf();
                    break;
            }
        }

        // allow OS to kill service etc.
        ClockSettings settings = ClockSettings.getInstance(this);
        if (!settings.foregroundMode) {
            registry.getManager(this).stop();
        }
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand with a null intent.
        return START_STICKY;
    }
}
