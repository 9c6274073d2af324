package com.garsadex.sdk.sso.Garsadex_o;

/**
 * Whether the app shows its web pages in a Chromium engine of its own (its content layer is in
 * the app) rather than in the system WebView.
 */
public class ChromiumUtils {
    public static boolean isChromiumEmbedded() {
        try {
            Class.forName("org.chromium.content_public.browser.WebContents", false, ChromiumUtils.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
