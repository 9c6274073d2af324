package com.garsadex.sdk.sso.web;

import android.webkit.WebView;

/**
 * Receives a WebView's page events: started, finished, and zoom changes.
 */
public interface PageEventListener {
    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView, String url);

    void onScaleChanged(WebView webView, float oldScale, float newScale);
}
