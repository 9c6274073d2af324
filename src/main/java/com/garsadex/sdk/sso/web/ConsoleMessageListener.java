package com.garsadex.sdk.sso.web;

import android.webkit.ConsoleMessage;

/**
 * Receives a page's console messages.
 */
public interface ConsoleMessageListener {
    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void onConsoleMessage(String message, int lineNumber, String sourceID);
}
