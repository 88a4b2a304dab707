/*
 * Runs the app end to end under Robolectric and prints what it shows. It starts the androidx
 * startup provider, launches the launcher activity and places one widget. For three simulated
 * seconds it hands every queued service start to a single TickService controller, waits a real
 * second, then runs the main-looper tasks. Finally it prints the clock texts from the screen and
 * the widget and saves the activity window as a PNG under target.
 */
package com.dalteno.clock2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, which stands in for the device, doing the host's part as Android
 * would: the startup provider, the launcher intent, one home-screen widget and the services that
 * the app starts. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Created on the first start request and reused for later ones, so the service is created once
     * and then receives repeated commands, as a running service would.
     */
    private ServiceController<TickService> tickService;
    /**
     * Start ids for startCommand: incremented before each call, so they run 1, 2, 3 and so on
     * across the whole test.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DalteNoClock clock = Robolectric.buildActivity(DalteNoClock.class, launch).setup().get();

        // The user places one widget: the system enables the provider, then updates it.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.main);
        // Each pass runs queued starts first, because widget and activity code may have queued new
        // ones since the last pass.
        for (int second = 0; second < 3; second++) {
            runStartedServices(app);
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The same decor view is both read for text and drawn to the bitmap at its current size.
        View screen = clock.getWindow().getDecorView();
        System.out.println("Screen: " + shown(screen));
        System.out.println("Widget: " + shown(shadowOf(widgets).getViewFor(widgetId)));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/clock.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private void runStartedServices(Application app) {
        Intent intent;
        // Drains the queue: getNextStartedService removes and returns the oldest request, or null
        // once none are left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (tickService == null) {
                tickService = Robolectric.buildService(TickService.class, intent).create();
            }
            tickService.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private static String shown(View view) {
        // Joins the four TextViews found by id in any view tree: display text, " :", seconds, a
        // space, the AM/PM text, a space, then the date.
        return ((TextView) view.findViewById(R.id.ClockDisplay)).getText() + " :"
                + ((TextView) view.findViewById(R.id.ClockSeconds)).getText() + " "
                + ((TextView) view.findViewById(R.id.AMPM)).getText() + " "
                + ((TextView) view.findViewById(R.id.Date)).getText();
    }
}
