package com.garsadex.sdk.sso.web;

import android.webkit.WebView;

/**
 * Receives a WebView's page events: started, finished, and zoom changes.
 */
public interface PageEventListener {
    void Garsadex_a(WebView webView, String url);

    void Garsadex_b(WebView webView, String url);

    void Garsadex_a(WebView webView, float oldScale, float newScale);
}
