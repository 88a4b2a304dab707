/*
 * Draws the square for the current hue: a horizontal gradient from white to the hue is multiplied
 * by a vertical gradient from white to black. The top-right corner is therefore the pure hue, and
 * the bottom row is black. Both onMeasure and setHue rebuild the shaders, so the gradients follow
 * both the size and the hue.
 */
package com.dalteno.colorselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class SaturationValueView extends View {

    Paint paint;
    Shader valueShader, saturationShader, composeShader;
    /**
     * This holds the fully saturated, full-value color for the current hue, and it is 0, meaning
     * transparent, until setHue runs.
     */
    int hueColor;

    public SaturationValueView (Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    void updateShaders () {
        if (paint == null) {
            paint = new Paint();
        }
        valueShader = new LinearGradient(0.f, 0.f, 0.f, this.getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        saturationShader = new LinearGradient(0.f, 0.f, this.getMeasuredWidth(), 0.f, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        composeShader = new ComposeShader(saturationShader, valueShader, PorterDuff.Mode.MULTIPLY);
        paint.setShader(composeShader);

    }

    @Override protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        // paint is created in updateShaders, so drawing depends on onMeasure or setHue having run
        // first.
        canvas.drawRect(0f, 0f, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        updateShaders();
    }

    void setHue (float hue) {
        hueColor = Color.HSVToColor(new float[]{hue, 1.0f, 1.0f});
        updateShaders();
        invalidate();
    }
}
