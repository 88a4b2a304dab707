/*
 * Checks the main clock screen under Robolectric: the clock, seconds and date text, and the tap
 * that shows and hides the action bar. It also checks the menu toggles with their toasts, icons
 * and stored preferences, the battery-optimisation entry and the about dialog. Each test clears
 * ClockSettings.instance before launching, so no settings object from another test is carried in.
 */
package com.dalteno.clock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {
    private Context app;
    private ActivityController<DalteNoClock> controller;
    private DalteNoClock clock;

    @Before
    public void launch() {
        ClockSettings.instance = null;
        app = RuntimeEnvironment.getApplication();
        // Starts the activity through the package's launch intent, the way the home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(DalteNoClock.class, launch).setup();
        clock = controller.get();
    }

    private String text(int id) {
        return ((TextView) clock.findViewById(id)).getText().toString();
    }

    /**
     * Runs both create and prepare on a fresh menu so the icons reflect the current state, then
     * returns the drawable resource the icon was created from.
     */
    private int icon(int itemId) {
        Menu menu = new MenuBuilder(clock);
        clock.onCreateOptionsMenu(menu);
        clock.onPrepareOptionsMenu(menu);
        return shadowOf(menu.findItem(itemId).getIcon()).getCreatedFromResId();
    }

    @Test
    public void showsTimeFullScreenAndTapTogglesActionBar() {
        // Default 24-hour form pads the hour with a space, as in " 9:05" or "23:59". The separator
        // may be a space while blinking.
        assertTrue(text(R.id.ClockDisplay).matches("[ 12]\\d[: ][0-5]\\d"));
        assertTrue(text(R.id.ClockSeconds).matches("[0-5]\\d"));
        // Three-letter weekday, unpadded day, three-letter month and four-digit year, in the form
        // EEE d-MMM-yyyy.
        assertTrue(text(R.id.Date).matches("[A-Z][a-z]{2} \\d{1,2}-[A-Z][a-z]{2}-\\d{4}"));
        assertEquals("", text(R.id.AMPM));
        assertEquals(0xffff0000, ((TextView) clock.findViewById(R.id.ClockDisplay)).getCurrentTextColor());
        assertFalse(clock.getSupportActionBar().isShowing());

        clock.findViewById(R.id.GroupDisplay).performClick();
        assertTrue(clock.getSupportActionBar().isShowing());
        // With the bar showing, the window's fullscreen flag is cleared.
        assertEquals(0, clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        clock.findViewById(R.id.GroupDisplay).performClick();
        assertFalse(clock.getSupportActionBar().isShowing());
    }

    @Test
    public void togglesSaveShowToastAndFlipIcons() {
        // Each row holds the menu item, the preference key, the value stored after one click, the
        // toast text and the resulting icon. One click turns ampm and foreground on and turns date
        // and blink off.
        Object[][] toggles = {
            {R.id.ampm, "opt_ampm", true, "12-Hour mode", R.drawable.opt_ampm_on},
            {R.id.date, "opt_date", false, "Date: off", R.drawable.opt_date_off},
            {R.id.blink, "opt_blink", false, "Blink: off", R.drawable.opt_blink_off},
            {R.id.foreground, "opt_foreground", true, "Foreground: ON!", R.drawable.opt_foreground_on},
        };
        Timer blinkTimer = clock.timer;
        for (Object[] toggle : toggles) {
            shadowOf(clock).clickMenuItem((Integer) toggle[0]);
            assertEquals(toggle[2], PreferenceManager.getDefaultSharedPreferences(app).getBoolean((String) toggle[1], false));
            assertEquals(toggle[3], ShadowToast.getTextOfLatestToast());
            assertEquals((int) (Integer) toggle[4], icon((Integer) toggle[0]));
        }
        // After the toggles the activity holds a different Timer than at launch.
        assertNotSame(blinkTimer, clock.timer);

        // Called directly so the new settings show without waiting for a timer tick.
        clock.updateClockText();
        assertTrue(text(R.id.AMPM).matches("AM|PM"));
        assertEquals("", text(R.id.Date));
        // 12-hour form runs from 1 to 12, so the first character is a space or 1.
        assertTrue(text(R.id.ClockDisplay).matches("[ 1]\\d:[0-5]\\d"));

        // A fresh settings object reads the same four values, which shows the clicks were stored.
        ClockSettings.instance = null;
        ClockSettings restarted = ClockSettings.getInstance(app);
        assertTrue(restarted.showAmPm && !restarted.showDate && !restarted.blinkEnabled && restarted.foregroundMode);
    }

    @Test
    public void aliveOpensBatterySettingsAndIconFollowsExemption() {
        assertEquals(R.drawable.opt_alive_foreground_off, icon(R.id.alive));
        shadowOf(clock).clickMenuItem(R.id.alive);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(clock).getNextStartedActivity().getAction());

        // Grants the exemption. Pausing and resuming, then a second of main-looper time, let the
        // activity notice it.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.opt_alive_on, icon(R.id.alive));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        shadowOf(clock).clickMenuItem(R.id.about);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The version and label come from the package as installed for the test.
        assertEquals("Version 1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Clock", ((TextView) about.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
