/*
 * Builds rounded-rectangle shapes with a separate radius for each corner.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.graphics.drawable.shapes.RoundRectShape;

public class DrawableUtils {
    /**
     * Each corner takes an x and y pair in the order top-left, top-right, bottom-right,
     * bottom-left; a radius of zero or less leaves 0, a square corner. For example (10, 0, 0, 10)
     * gives {10,10,0,0,0,0,10,10}, and the null inset makes the shape solid.
     */
    static RoundRectShape getRoundRectShape(final int topLeftRadius,final int topRightRadius,final int bottomRightRadius,final int bottomLeftRadius){
        final float[] radius = new float[8];
        if (topLeftRadius > 0){
            radius[0] = radius[1] = topLeftRadius;
        }
        if (topRightRadius > 0){
            radius[2] = radius[3] = topRightRadius;
        }
        if (bottomRightRadius > 0){
            radius[4] = radius[5] = bottomRightRadius;
        }
        if (bottomLeftRadius > 0){
            radius[6] = radius[7] = bottomLeftRadius;
        }
        return new RoundRectShape(radius,null,null);
    }

}
