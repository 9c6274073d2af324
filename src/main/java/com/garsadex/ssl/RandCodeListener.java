package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

/**
 * Receives the graphic code image once the server has sent it.
 */
public interface RandCodeListener {
    void onShowRandCode(Drawable drawable);
}
