package com.garsadex.sdk.sso.activity.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sizes and images for the SDK's dialogs, which build their views in code.
 */
public class UIHelper {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A large or bigger screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Decodes an image of the app's assets; a missing or undecodable file throws.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + name);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Adds the dialogs' bottom row to a vertical layout: a line, then the negative button, a
     * divider and the positive button (children 0, 1 and 2 of the returned row).
     */
    public static LinearLayout addButtonRow(LinearLayout parent, int lineColor, int negativeColor, int positiveColor) {
        Context context = parent.getContext();
        View line = new View(context);
        line.setBackgroundColor(lineColor);
        parent.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        parent.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(context, 48)));
        addButton(buttons, negativeColor);
        View divider = new View(context);
        divider.setBackgroundColor(lineColor);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        addButton(buttons, positiveColor);
        return buttons;
    }

    private static void addButton(LinearLayout row, int color) {
        TextView button = new TextView(row.getContext());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }
}
