/*
 * Checks the chooser that picks which app the home-screen widget launches. Setup registers two
 * fake launcher apps and opens the chooser from the clock's menu. The tests check the list's
 * contents and order, the more apps... expansion and its survival across recreation, saving a
 * choice and the widget tap that starts it. They also check the fallback when a stored launch URI
 * can't be parsed.
 */
package com.dalteno.clock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherSelectorTest {
    private Application app;
    private ActivityController<DalteNoClock> controller;

    @Before
    public void installAppsAndOpen() {
        ClockSettings.instance = null;
        app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Packages become com.example.N and com.example.A, each with a Main activity.
        // nonLocalizedLabel is returned as the label without resources.
        for (String label : new String[] {"Notes", "Alarm Pro"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + label.charAt(0);
            info.activityInfo.name = info.activityInfo.packageName + ".Main";
            info.nonLocalizedLabel = label;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
        controller = Robolectric.buildActivity(DalteNoClock.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.launch);
    }

    /**
     * Polls up to 100 rounds of 50 ms, about 5 s, idling the main looper each round until the list
     * has rows. Returns null once the dialog is gone and fails if rows never arrive.
     */
    private ListView list() throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("launcher");
            if (dialog == null) {
                return null;
            }
            ListView list = dialog.getView().findViewById(R.id.launcher_list);
            if (list.getCount() > 0) {
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no apps loaded");
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((common.LauncherInfo) list.getItemAtPosition(i)).label);
        }
        return labels;
    }

    private static void choose(ListView list, String label) {
        int position = labels(list).indexOf(label);
        // A label missing from the list gives position -1.
        list.performItemClick(null, position, position);
    }

    @Test
    public void choiceIsSavedAndLaunchedByWidgetTap() throws Exception {
        ListView list = list();
        assertEquals("Widget will launch:", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // Notes appears only after more apps... is chosen; Clock is this app itself, from the test
        // manifest.
        assertEquals(List.of("Alarm Pro", "Clock", "more apps..."), labels(list));
        choose(list, "more apps...");
        // The expanded list is sorted by label and no longer offers more apps....
        assertEquals(List.of("Alarm Pro", "Clock", "Notes"), labels(list));
        choose(list, "Notes");
        // Choosing an app closes the dialog.
        assertNull(list());
        assertEquals("Widget launches: Notes", ShadowToast.getTextOfLatestToast());

        // Drops the cached settings so the widget update works from a new settings object.
        ClockSettings.instance = null;
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creates a widget with the main layout. updateAll then sets its views and the action its
        // tap starts.
        int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.main);
        ClockWidgetUpdater.updateAll(app);
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.GroupDisplay).performClick();
        // The tap started the chosen app's activity, matched by class name.
        assertEquals("com.example.N.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedDialogKeepsFilter() throws Exception {
        choose(list(), "more apps...");
        controller.recreate();
        assertEquals(List.of("Alarm Pro", "Clock", "Notes"), labels(list()));
    }

    @Test
    public void unparsableLaunchUriFallsBackToClockScreen() {
        ClockSettings settings = ClockSettings.getInstance(app);
        settings.setLauncher("#Intent;broken", app);
        // launchIntent is checked through its shadow's saved intent, which points at the clock
        // screen instead.
        Intent fallback = shadowOf(settings.launchIntent).getSavedIntent();
        assertEquals(DalteNoClock.class.getName(), fallback.getComponent().getClassName());
        // The fallback starts an activity.
        assertTrue(shadowOf(settings.launchIntent).isActivity());
    }
}
