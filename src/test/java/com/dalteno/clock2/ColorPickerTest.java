/*
 * Drives the colour picker dialog, opened from the clock's menu, with single touch-down events on
 * the hue bar and the saturation-value square. It also touches two swatches: the new one applies
 * the colour and the old one closes without change. It checks cursor positions, swatch colours,
 * the clock's text colour, the stored color preference and that a selection survives activity
 * recreation.
 */
package com.dalteno.clock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    private ActivityController<DalteNoClock> controller;
    private DalteNoClock clock;
    private View picker;

    @Before
    public void openPicker() {
        ClockSettings.instance = null;
        controller = Robolectric.buildActivity(DalteNoClock.class).setup();
        clock = controller.get();
        shadowOf(clock).clickMenuItem(R.id.color);
        picker = pickerView();
    }

    private View pickerView() {
        // Idles the main looper so pending fragment transactions commit. Returns null once the
        // dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) clock.getSupportFragmentManager().findFragmentByTag("colorSelect");
        return fragment == null ? null : fragment.getView();
    }

    /**
     * A lone ACTION_DOWN at view-local coordinates is enough for the picker to react in these
     * tests.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private int swatch(int id) {
        return ((ColorDrawable) picker.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void touchesPickColourThatNewSwatchGivesTheClock() {
        // Both swatches start at the clock's default opaque red.
        assertEquals(0xffff0000, swatch(R.id.oldColorView));
        assertEquals(0xffff0000, swatch(R.id.newColorView));
        View hue = picker.findViewById(R.id.hueView);
        View hueCursor = picker.findViewById(R.id.hueCursor);
        View saturation = picker.findViewById(R.id.saturationValueView);
        View saturationCursor = picker.findViewById(R.id.saturationCursor);
        // Red: hue 0 at the top of the bar, full saturation and value at the top right.
        assertEquals(-hueCursor.getHeight() / 2, ((RelativeLayout.LayoutParams) hueCursor.getLayoutParams()).topMargin);
        // The left margin puts the cursor's centre on the square's right edge: the width minus
        // half the cursor width.
        assertEquals(saturation.getWidth() - saturationCursor.getWidth() / 2,
                ((RelativeLayout.LayoutParams) saturationCursor.getLayoutParams()).leftMargin);

        // Hue runs from 0 at the top to 360 at the bottom, so a third of the way down is 120. With
        // saturation and value still full, that is pure green.
        touch(hue, 0, hue.getHeight() / 3f);
        assertEquals(Color.GREEN, swatch(R.id.newColorView));
        // The square's centre is saturation 0.5 and value 0.5, with hue kept at 120.
        touch(saturation, saturation.getWidth() / 2f, saturation.getHeight() / 2f);
        int picked = Color.HSVToColor(new float[] {120, 0.5f, 0.5f});
        assertEquals(picked, swatch(R.id.newColorView));
        // The cursor is centred on the touch point.
        assertEquals(saturation.getHeight() / 2 - saturationCursor.getHeight() / 2,
                ((RelativeLayout.LayoutParams) saturationCursor.getLayoutParams()).topMargin);

        // Tapping the new swatch applies the colour to the clock, stores it and closes the dialog.
        touch(picker.findViewById(R.id.newColorView), 1, 1);
        assertEquals(picked, ((TextView) clock.findViewById(R.id.ClockDisplay)).getCurrentTextColor());
        assertEquals(picked, PreferenceManager.getDefaultSharedPreferences(clock).getInt("color", 0));
        assertNull(pickerView());
    }

    @Test
    public void oldSwatchClosesWithoutChange() {
        touch(picker.findViewById(R.id.hueView), 0, 10);
        touch(picker.findViewById(R.id.oldColorView), 1, 1);
        assertNull(pickerView());
        assertEquals(0xffff0000, clock.settings.color);
        // Nothing is written, not even the old value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(clock).contains("color"));
    }

    @Test
    public void recreatedPickerKeepsSelection() {
        View hue = picker.findViewById(R.id.hueView);
        // Two thirds of the way down is hue 240, pure blue.
        touch(hue, 0, hue.getHeight() * 2 / 3f);
        // Recreation rebuilds the restored dialog, which must keep both swatches.
        controller.recreate();
        clock = controller.get();
        picker = pickerView();
        assertEquals(Color.BLUE, swatch(R.id.newColorView));
        assertEquals(0xffff0000, swatch(R.id.oldColorView));
    }
}
