package com.garsadex.sdk.sso.Garsadex_j;

import android.app.Activity;

/**
 * Receives a web page captured on an activity.
 */
public interface Garsadex_c {
    void Garsadex_a(Activity activity, com.garsadex.sdk.sso.web.Garsadex_e webCapture);
}
