/*
 * Holds the resource id of the color picker layout.
 */
package com.dalteno.colorselect;

import com.dalteno.clock2.R;

public final class LayoutIds {
    public static final int layout;

    static {
        layout = R.layout.color_picker;
    }
}
