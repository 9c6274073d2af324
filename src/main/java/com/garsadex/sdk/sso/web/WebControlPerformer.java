package com.garsadex.sdk.sso.web;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Acts on web controls: finds the control's element on the WebView's current page and has the
 * monitor run the script for it.
 */
public class WebControlPerformer implements com.garsadex.sdk.sso.ControlPerformer {
    private final WebViewSSOMonitor monitor;

    WebControlPerformer(WebViewSSOMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean perform(Activity activity, com.garsadex.sdk.sso.SSOControl control, View view) {
        if (!(view instanceof WebView)) {
            return false;
        }
        WebView webView = (WebView) view;
        WebPage page = monitor.getCurrentPage(webView);
        if (page == null) {
            return false;
        }
        WebElement element = page.findElement(control.codeId, String.valueOf(control.idType), null);
        return monitor.handleControl(control, webView, element);
    }
}
