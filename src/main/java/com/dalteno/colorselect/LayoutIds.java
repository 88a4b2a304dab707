package com.dalteno.colorselect;

public final class LayoutIds {
    /**
     * Resource id of the layout that ColorPickerFragment inflates.
     */
    public static final int layout;

    static {
        layout = 2131427357;
    }
}
