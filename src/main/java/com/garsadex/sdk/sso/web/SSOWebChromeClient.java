package com.garsadex.sdk.sso.web;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebChromeClient SSO installs: it gives the page's console messages to the console listener
 * and hands every call on to the app's own client (setClient).
 */
public class SSOWebChromeClient extends WebChromeClient {
    private final ConsoleMessageListener listener;
    private WebChromeClient client;

    public SSOWebChromeClient(ConsoleMessageListener listener) {
        this.listener = listener;
    }

    public void setClient(WebChromeClient client) {
        this.client = client;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        boolean handled = listener.onConsoleMessage(consoleMessage);
        return client != null ? client.onConsoleMessage(consoleMessage) : handled;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        listener.onConsoleMessage(message, lineNumber, sourceID);
        if (client != null) {
            client.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (client != null) {
            client.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return client != null && client.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return client != null && client.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return client != null && client.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return client != null && client.onShowFileChooser(webView, filePathCallback, params);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (client != null) {
            client.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }
}
