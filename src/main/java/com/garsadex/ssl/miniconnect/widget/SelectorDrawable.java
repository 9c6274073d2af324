/*
 * Builds a state-list drawable from two solid rounded rectangles with the same corner radii, one
 * colour shown while pressed and another otherwise. The five-argument constructor uses
 * COLOR_PRESSED_DEFAULT as the pressed colour.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 拼装selector Drawable
 */

public class SelectorDrawable extends StateListDrawable {

    private static final int COLOR_PRESSED_DEFAULT = 0xFFEAEAEA;

    public SelectorDrawable(int normalColor, int pressedColor, int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        createSelectorDrawable(normalColor, pressedColor,topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    public SelectorDrawable(int normalColor, int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius){
        createSelectorDrawable(normalColor, COLOR_PRESSED_DEFAULT, topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius);
    }

    /**
     * Two separate ShapeDrawables are needed because each carries its own Paint colour; sharing
     * one would give both states the same colour.
     */
    private void createSelectorDrawable(int normalColor, int pressedColor, int topLeftRadius, int topRightRadius, int bottomRightRadius, int bottomLeftRadius) {
        ShapeDrawable pressedDrawable = new ShapeDrawable(DrawableUtils.getRoundRectShape(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius));
        pressedDrawable.getPaint().setColor(pressedColor);

        ShapeDrawable normalDrawable = new ShapeDrawable(DrawableUtils.getRoundRectShape(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius));
        normalDrawable.getPaint().setColor(normalColor);


        addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
        // The negated attribute matches any state without pressed, so every state set picks
        // exactly one of the two drawables.
        addState(new int[]{-android.R.attr.state_pressed},normalDrawable);
    }
}
