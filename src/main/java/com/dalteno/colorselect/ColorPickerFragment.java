/*
 * Shows a dialog for picking a color by hue and by saturation and value, starting from a color
 * passed in the arguments. onCreateView binds the views, restores any color saved before a
 * recreation, and calls initColors, which converts that color to HSV and places both cursors once
 * layout has measured the views. Touches on the hue strip or the square update the shared hsvColor
 * array, move the matching cursor and repaint the new-color swatch. Touching the old swatch closes
 * the dialog without a result, and touching the new one reports selectedColor to the host activity
 * first.
 */
package com.dalteno.colorselect;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.dalteno.clock2.R;

public class ColorPickerFragment extends DialogFragment {

    View rootView;
    SaturationValueView saturationValueView;
    HueView hueView;
    ImageView hueCursor, saturationCursor, oldColorView, newColorView;
    /**
     * These are cursor positions in pixels inside the hue strip and the square; they stay -1 until
     * initColors or a touch sets them.
     */
    float hueTouchX =-1.f, hueTouchY=-1.f, saturationTouchX=-1.f, saturationTouchY=-1.f;

    private static final String ARG_COLOR = "arg_color";

    private int originalColor = Color.BLACK;
    int selectedColor = Color.BLACK;
    /**
     * The array holds hue in degrees from 0 to 360 and saturation and value from 0 to 1, and the
     * touch handlers keep it in step with selectedColor.
     */
    float[] hsvColor = {0.f, 0.f, 0.f};

    /**
     * The starting color is stored in the arguments so that onCreateView can read it again after
     * the fragment is recreated.
     */
    public static ColorPickerFragment newInstance (int color) {
        ColorPickerFragment fragment = new ColorPickerFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_COLOR, color);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onSaveInstanceState (Bundle outState) {
        // The color picked so far is saved under the same key, and onCreateView prefers it over
        // the argument, so the old swatch still shows the initial color.
        outState.putInt(ARG_COLOR, selectedColor);
        super.onSaveInstanceState(outState);
    }

    public void initColors() {
        Color.colorToHSV(selectedColor, hsvColor);
        // OR-ing in 0xff000000 forces full alpha, so a transparent input still shows as a solid
        // swatch.
        oldColorView.setBackgroundColor(originalColor | 0xff000000);
        newColorView.setBackgroundColor(selectedColor | 0xff000000);
        // Measured sizes are zero before the first layout pass, so placing the cursors waits for
        // it, and the listener removes itself so it runs only once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Hue maps to height: on a 300-pixel strip, hue 120 gives 300 * 120 / 360 =
                    // 100.
                    hueTouchY = hueView.getMeasuredHeight() * hsvColor[0] / 360.f;
                    saturationTouchX = saturationValueView.getMeasuredWidth() * hsvColor[1];
                    // Value is inverted because the top row is brightest; value 0.75 on a
                    // 200-pixel square gives 200 * 0.25 = 50.
                    saturationTouchY = saturationValueView.getMeasuredHeight() * ( 1.f - hsvColor[2]);
                    saturationValueView.setHue(hsvColor[0]);
                    positionHueCursor();
                    positionSaturationCursor();
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
        });
    }

    void positionHueCursor() {
        RelativeLayout.LayoutParams hueCursorParams =
                (RelativeLayout.LayoutParams) hueCursor.getLayoutParams();
        hueCursorParams.leftMargin = -2;
        // Subtracting half the cursor height centres the cursor on the touch point.
        hueCursorParams.topMargin = (int)(hueTouchY - hueCursor.getHeight()/2);
        hueCursor.setLayoutParams(hueCursorParams);
    }

    void positionSaturationCursor() {
        RelativeLayout.LayoutParams saturationCursorParams =
                (RelativeLayout.LayoutParams) saturationCursor.getLayoutParams();
        saturationCursorParams.leftMargin = (int)(saturationTouchX - saturationCursor.getWidth()/2);
        saturationCursorParams.topMargin = (int)(saturationTouchY - saturationCursor.getHeight()/2);
        saturationCursor.setLayoutParams(saturationCursorParams);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.layout, container, false);
        // This drops the dialog title bar, and requestFeature only works before the window content
        // is added.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The field holds the inner view with id rootView rather than the inflated root, and the
        // layout of that view triggers cursor placement.
        this.rootView = rootView.findViewById(R.id.rootView);
        saturationValueView = rootView.findViewById(R.id.saturationValueView);
        hueView = rootView.findViewById(R.id.hueView);
        hueCursor = rootView.findViewById(R.id.hueCursor);
        saturationCursor = rootView.findViewById(R.id.saturationCursor);
        oldColorView = rootView.findViewById(R.id.oldColorView);
        newColorView = rootView.findViewById(R.id.newColorView);

        originalColor = getArguments().getInt(ARG_COLOR, Color.BLACK);
        selectedColor = originalColor;
        if (savedInstanceState != null) {
            selectedColor = savedInstanceState.getInt(ARG_COLOR, originalColor);
        }

        initColors();

        hueView.setOnTouchListener (new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if ((action != MotionEvent.ACTION_DOWN)
                                && (action != MotionEvent.ACTION_UP)
                                && (action != MotionEvent.ACTION_MOVE))
                    return false;
                float touchY = event.getY();
                touchY = (touchY >= 0) ? touchY : 0.0f;
                // A touch below the strip is pulled 0.1 pixel inside the bottom edge, so the hue
                // stays just under 360.
                touchY = (touchY <= hueView.getMeasuredHeight()) ? touchY : hueView.getMeasuredHeight()-0.1f;
                hueTouchY = touchY;
                hueTouchX = event.getX();
                // A touch at y 150 on a 300-pixel strip gives hue 180; saturation and value keep
                // their earlier values.
                hsvColor[0] = 360.f * touchY / hueView.getMeasuredHeight();
                // The square is redrawn in the new hue so that its gradient matches the chosen
                // hue.
                saturationValueView.setHue(hsvColor[0]);
                positionHueCursor();
                selectedColor = Color.HSVToColor(hsvColor);
                newColorView.setBackgroundColor(selectedColor);
                return true;
            }
        });

        saturationValueView.setOnTouchListener (new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if ((action != MotionEvent.ACTION_DOWN)
                                && (action != MotionEvent.ACTION_UP)
                                && (action != MotionEvent.ACTION_MOVE))
                    return false;
                float touchY = event.getY();
                touchY = (touchY >= 0) ? touchY : 0.0f;
                touchY = (touchY <= saturationValueView.getMeasuredHeight()) ? touchY : saturationValueView.getMeasuredHeight()-0.1f;
                saturationTouchY = touchY;

                float touchX = event.getX();
                touchX = (touchX >= 0) ? touchX : 0.0f;
                touchX = (touchX <= saturationValueView.getMeasuredWidth()) ? touchX : saturationValueView.getMeasuredWidth()-0.1f;
                saturationTouchX = touchX;

                // Saturation grows from left to right and value falls from top to bottom, so a
                // touch at (50, 150) on a 200 by 200 square gives saturation 0.25 and value 0.25.
                hsvColor[1] = touchX  / saturationValueView.getMeasuredWidth();
                hsvColor[2] = 1.f - touchY / saturationValueView.getMeasuredHeight();
                positionSaturationCursor();
                selectedColor = Color.HSVToColor(hsvColor);
                newColorView.setBackgroundColor(selectedColor);
                return true;
            }
        });

        oldColorView.setOnTouchListener (new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Flashes the swatch white before dismiss is called. Returning false leaves the touch
                // unconsumed.
                oldColorView.setBackgroundColor(Color.WHITE);
                dismiss();
                return false;
            }
        });

        newColorView.setOnTouchListener (new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                newColorView.setBackgroundColor(Color.WHITE);
                // The result of getActivity() must implement OnColorSelectedListener, or this cast throws
                // ClassCastException.
                OnColorSelectedListener listener = (OnColorSelectedListener) getActivity();
                // The listener receives selectedColor, which reflects the last hue or square
                // touch, and only then is the dialog closed.
                listener.onColorSelected(selectedColor);
                dismiss();
                return false;
            }
        });

        return rootView;
    }

    /**
     * The host activity implements this interface to receive the chosen color as an ARGB int.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
