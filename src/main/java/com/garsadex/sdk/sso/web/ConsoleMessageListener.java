package com.garsadex.sdk.sso.web;

import android.webkit.ConsoleMessage;

/**
 * Receives a page's console messages.
 */
public interface ConsoleMessageListener {
    boolean Garsadex_a(ConsoleMessage consoleMessage);

    void Garsadex_a(String message, int lineNumber, String sourceID);
}
