/*
 * Draws a vertical strip whose colors run red, yellow, green, cyan, blue, magenta and back to red
 * from top to bottom, which matches the picker's mapping of hue to height.
 */
package com.dalteno.colorselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class HueView extends View {

    Paint paint;
    Shader shader;

    public HueView (Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        int[] colors = {
                Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
                Color.BLUE, Color.MAGENTA, Color.RED};
        // The paint and gradient are built on the first draw only, using the height measured then,
        // so a later change in size keeps the old gradient.
        if (paint == null) {
            paint = new Paint();
            shader = new LinearGradient(0.f, 0.f, 0.f, this.getMeasuredHeight(), colors, null, Shader.TileMode.CLAMP);
            paint.setShader(shader);

        }
        canvas.drawRect(0f, 0f, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);

    }

}
