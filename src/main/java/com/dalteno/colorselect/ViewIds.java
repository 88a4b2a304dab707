package com.dalteno.colorselect;

import com.dalteno.clock2.R;

/**
 * Resource ids of the views in the layout that LayoutIds names.
 */
public final class ViewIds {
    public static final int rootView = R.id.rootView;
    public static final int saturationValueView = R.id.saturationValueView;
    public static final int hueView = R.id.hueView;
    public static final int hueCursor = R.id.hueCursor;
    public static final int saturationCursor = R.id.saturationCursor;
    public static final int oldColorView = R.id.oldColorView;
    public static final int newColorView = R.id.newColorView;
}
