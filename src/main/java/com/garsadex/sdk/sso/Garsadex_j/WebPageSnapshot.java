package com.garsadex.sdk.sso.Garsadex_j;

import android.graphics.Bitmap;

/**
 * A web page's snapshot (Garsadex_c) and where it lies on the screen (Garsadex_d).
 */
public class WebPageSnapshot {
    public Bitmap Garsadex_c;
    public int[] Garsadex_d = new int[2];
}
