package com.garsadex.sdk.sso.Garsadex_i.Garsadex_c;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A dialog button's background: the color when idle and light grey while pressed, with the given
 * corners (top-left, top-right, bottom-right, bottom-left) rounded.
 */
public class ButtonBackgroundDrawable extends StateListDrawable {
    private static final int PRESSED_COLOR = 0xFFE5E6EB;

    public ButtonBackgroundDrawable(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        addState(new int[]{android.R.attr.state_pressed}, shape(PRESSED_COLOR, radii));
        addState(new int[0], shape(color, radii));
    }

    private static GradientDrawable shape(int color, float[] radii) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(radii);
        return shape;
    }
}
