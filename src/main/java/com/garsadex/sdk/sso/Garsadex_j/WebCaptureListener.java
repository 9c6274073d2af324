package com.garsadex.sdk.sso.Garsadex_j;

import android.app.Activity;

/**
 * Receives a web page captured on an activity.
 */
public interface WebCaptureListener {
    void onWebPageCaptured(Activity activity, com.garsadex.sdk.sso.web.WebPage webCapture);
}
