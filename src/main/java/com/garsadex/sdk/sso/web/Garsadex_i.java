package com.garsadex.sdk.sso.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Acts on web controls: finds the control's element on the WebView's current page and has the
 * monitor run the script for it.
 */
public class Garsadex_i implements com.garsadex.sdk.sso.Garsadex_c {
    private final WebViewSSOMonitor monitor;

    Garsadex_i(WebViewSSOMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean Garsadex_a(Activity activity, com.garsadex.sdk.sso.Garsadex_f control, View view) {
        if (!(view instanceof WebView)) {
            return false;
        }
        WebView webView = (WebView) view;
        Garsadex_e page = monitor.getCurrentPage(webView);
        if (page == null) {
            return false;
        }
        Garsadex_d element = page.Garsadex_a(control.codeId, String.valueOf(control.idType), null);
        return monitor.handleControl(control, webView, element);
    }
}
