/*
 * Declares the methods the diagnosis page may call through the bridge. The CompletionHandler
 * parameters let reconnectVpn and getDiagnoseConfig answer asynchronously instead of through their
 * return values.
 */
package com.garsadex.diagnose.jsapi;

import android.webkit.JavascriptInterface;

import wendu.dsbridge.CompletionHandler;

public interface IDiagnoseJsApi {
    @JavascriptInterface
    void cancel(Object msg);

    @JavascriptInterface
    int reconnectVpn(Object msg, CompletionHandler<Integer> cb);

    @JavascriptInterface
    void getDiagnoseConfig(Object msg, CompletionHandler<String> cb);

    @JavascriptInterface
    void gotoBugReport(Object msg);

    @JavascriptInterface
    void gotoDiagnoseReport(Object msg);

    @JavascriptInterface
    int start(Object msg);
}
