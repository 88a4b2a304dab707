/*
 * Full-screen clock activity that draws the time produced by ClockTime, changes options from its
 * menu, and refreshes home-screen widgets after changes. A java.util.Timer is created in onResume
 * and cancelled in onPause. It fires ClockTask every 500 ms with blink on or every 1000 ms
 * without. Each tick only posts updateTask to the main-thread handler, which recolours and redraws
 * the four text views. Options go through the shared ClockSettings instance that TickService also
 * reads. refreshWidgets either broadcasts an update to existing widgets or stops TickService when
 * none exist. Tapping the clock group switches full screen and the action bar together.
 */
package com.dalteno.clock2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalteno.colorselect.ColorPickerFragment;
import common.AboutDialogFragment;

import java.util.Timer;
import java.util.TimerTask;

public class DalteNoClock extends AppCompatActivity implements ColorPickerFragment.OnColorSelectedListener,
        LauncherSelectorFragment.LauncherSelectedListener {

    ClockSettings settings;

    TextView clockDisplay;
    TextView clockSeconds;
    TextView ampmLabel;
    TextView dateLabel;

    /**
     * Replaced in onResume and in toggleBlink. A cancelled Timer cannot be rescheduled, so each
     * restart needs a new one.
     */
    Timer timer;

    ClockTime clockFormatter = new ClockTime();

    /**
     * Created while the activity is constructed on the main thread, so posting to it moves timer
     * ticks onto the thread where views may be touched.
     */
    Handler handler = new Handler();
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            applyTextColor();
            updateClockText();
        }
    };
    /**
     * Full-screen state. It starts true, so every new activity
     * instance opens full screen.
     */
    boolean fullscreen = true;

    /**
     * Adds or clears FLAG_FULLSCREEN and hides or shows the support action bar to match. The
     * attributes must be set back on the window for the change to apply.
     */
    private void setFullscreen(boolean fullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getSupportActionBar().hide();
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getSupportActionBar().show();
        }
        getWindow().setAttributes(attrs);
    }

    private void toggleFullscreen() {
        fullscreen = !fullscreen;
        setFullscreen(fullscreen);
    }

    /**
     * If widgets exist, sends ACTION_APPWIDGET_UPDATE with their ids to WidgetProvider, whose
     * onUpdate restarts TickService. If none exist, stops TickService.
     */
    private void refreshWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(getPackageName(), WidgetProvider.class.getName());

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        if (appWidgetIds.length > 0) {
            Log.i("3Cats Clock", "Updating, " + appWidgetIds.length + " widgets.");
            Intent intent = new Intent(this, WidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            sendBroadcast(intent);
        } else {
            Log.i("3Cats Clock", "Not updating, 0 widgets. Stopping service.");
            Intent intent = new Intent(this, TickService.class);
            intent.setAction("TICK_STOP");
            stopService(intent);
        }
    }

    /**
     * Must run after setContentView; otherwise the lookups return null and applyTextColor fails.
     */
    void findClockViews() {
        clockDisplay = findViewById(R.id.ClockDisplay);
        clockSeconds = findViewById(R.id.ClockSeconds);
        ampmLabel = findViewById(R.id.AMPM);
        dateLabel = findViewById(R.id.Date);
    }

    void toggleAmPm() {
        settings.toggleAmPm(this);
        Toast.makeText(getApplicationContext(),
                settings.showAmPm ? "12-Hour mode" : "24-Hour mode",
                Toast.LENGTH_SHORT).show();
    }

    void toggleBlink() {
        settings.toggleBlink(this);
        Toast.makeText(getApplicationContext(),
                "Blink: " + (settings.blinkEnabled ? "on" : "off"),
                Toast.LENGTH_SHORT).show();
        // The widget tick period also depends on blink, so widgets are refreshed. The activity
        // timer is then replaced with the new period: 500 ms with blink on, 1000 ms with blink
        // off.
        refreshWidgets();
        timer.cancel();
        timer.purge();
        timer = new Timer();
        timer.schedule(new ClockTask(),
                0,
                settings.blinkEnabled ? 500 : 1000);
    }

    void toggleDate() {
        settings.toggleDate(this);
        Toast.makeText(getApplicationContext(),
                "Date: " + (settings.showDate ? "on" : "off"),
                Toast.LENGTH_SHORT).show();
    }

    void toggleForeground() {
        settings.toggleForeground(this);
        Toast.makeText(getApplicationContext(),
                "Foreground: " + (settings.foregroundMode ? "ON!" : "off"),
                Toast.LENGTH_SHORT).show();
        refreshWidgets();
    }

    /**
     * All four views share the single colour from settings.
     */
    void applyTextColor() {
        clockDisplay.setTextColor(settings.color);
        clockSeconds.setTextColor(settings.color);
        ampmLabel.setTextColor(settings.color);
        dateLabel.setTextColor(settings.color);
    }

    /**
     * ClockTime computes every string from the three flags; this method only copies the results
     * into the views.
     */
    public void updateClockText() {
        clockFormatter.update(settings.showDate,
                settings.showAmPm,
                settings.blinkEnabled);
        clockDisplay.setText(clockFormatter.display);
        clockSeconds.setText(clockFormatter.seconds);
        ampmLabel.setText(clockFormatter.ampm);
        dateLabel.setText(clockFormatter.date);
    }

    @Override
    public void onLauncherSelected(String intentUri, String label) {
        settings.setLauncher(intentUri, this);
        Toast.makeText(this.getApplicationContext(),
                "Widget launches: " + label,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onColorSelected(int color) {
        settings.setColor(color, this);
        applyTextColor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings instance is shared with TickService, so options changed here also reach the
        // widget ticks.
        settings = ClockSettings.getInstance(this.getApplicationContext());

        setContentView(R.layout.main);

        // Views are found and painted here, so the screen shows the time before the first timer
        // tick from onResume.
        findClockViews();
        applyTextColor();
        updateClockText();

        findViewById(R.id.GroupDisplay).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFullscreen();
                    }
                });

        setFullscreen(fullscreen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Marks the menu for rebuilding, so onPrepareOptionsMenu redraws the toggle icons from the
        // updated settings.
        invalidateOptionsMenu();

        switch (item.getItemId()) {
            case R.id.about:
                AboutDialogFragment.newInstance().show(getSupportFragmentManager(), "about");
                return true;
            case R.id.color:
                ColorPickerFragment.newInstance(settings.color).show(getSupportFragmentManager(), "colorSelect");
                return true;
            case R.id.alive:
                // Opens the system list of battery-optimisation exemptions. The result is read
                // back after returning, through the delayed updateKeepAlive in onResume.
                Intent intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                startActivity(intent);
                return true;
            case R.id.launch:
                LauncherSelectorFragment.newInstance().show(getSupportFragmentManager(), "launcher");
                return true;

            case R.id.ampm:
                toggleAmPm();
                return true;
            case R.id.date:
                toggleDate();
                return true;
            case R.id.blink:
                toggleBlink();
                return true;
            case R.id.foreground:
                toggleForeground();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticking while the activity is not in front; onResume builds a fresh timer.
        timer.cancel();
        timer.purge();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.alive);
        item.setVisible(settings.canKeepAlive(this));
        if (settings.keepAliveEnabled) {
            android.util.Log.d("3Cats Clock", "Drew: on");
            item.setIcon(R.drawable.opt_alive_on);
        } else {
            android.util.Log.d("3Cats Clock", "Drew: off");
            item.setIcon(R.drawable.opt_alive_foreground_off);
        }
        item = menu.findItem(R.id.ampm);
        item.setIcon(settings.showAmPm ? R.drawable.opt_ampm_on : R.drawable.opt_ampm_off);
        item = menu.findItem(R.id.date);
        item.setIcon(settings.showDate ? R.drawable.opt_date_on : R.drawable.opt_date_off);
        item = menu.findItem(R.id.blink);
        item.setIcon(settings.blinkEnabled ? R.drawable.opt_blink_on : R.drawable.opt_blink_off);

        item = menu.findItem(R.id.foreground);
        if (settings.foregroundMode) {
            item.setIcon(R.drawable.opt_foreground_on);
        } else {
            item.setIcon(R.drawable.opt_alive_foreground_off);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A delay of 0 draws at once; the period follows the blink setting.
        timer = new Timer();
        timer.schedule(
                new ClockTask(),
                0,
                settings.blinkEnabled ? 500 : 1000);

        // After one second, rereads the battery-optimisation exemption, which may have changed in
        // the settings screen opened from the menu, and redraws the menu icon.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                settings.updateKeepAlive(DalteNoClock.this);
                invalidateOptionsMenu();
            }
        }, 1000);

        // Every resume also refreshes widgets, or stops TickService if no widget exists.
        refreshWidgets();
    }

    /**
     * Runs on the Timer's own thread, so it only posts updateTask to the main handler and does not
     * touch views itself.
     */
    class ClockTask extends TimerTask {
        @Override
        public void run() {
            handler.post(updateTask);
        }
    }
}
