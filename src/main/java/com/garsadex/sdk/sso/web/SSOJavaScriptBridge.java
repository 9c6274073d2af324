package com.garsadex.sdk.sso.web;

import android.webkit.JavascriptInterface;

/**
 * The object SSO adds to each WebView as "garsadexSsoJs": the page script (Garsadex_a) reports
 * through it the page's elements (in pieces, under a token), the values typed into custom
 * controls and changes of the page.
 */
public class SSOJavaScriptBridge {
    public interface Garsadex_a {
        /**
         * A report of the page's elements begins under token.
         */
        void Garsadex_a(String token);

        void Garsadex_a(String token, String node);

        /**
         * The report under token is complete.
         */
        void Garsadex_b(String token);

        void Garsadex_a(String codeId, String idType, String id, String tag, String type, String value);

        /**
         * The page's elements changed.
         */
        void Garsadex_a();
    }

    private volatile Garsadex_a listener;

    public void setWebPageEventListener(Garsadex_a listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onHierarchyStart(String token) {
        Garsadex_a l = listener;
        if (l != null) {
            l.Garsadex_a(token);
        }
    }

    @JavascriptInterface
    public void onHierarchyNode(String token, String node) {
        Garsadex_a l = listener;
        if (l != null) {
            l.Garsadex_a(token, node);
        }
    }

    @JavascriptInterface
    public void onHierarchyEnd(String token) {
        Garsadex_a l = listener;
        if (l != null) {
            l.Garsadex_b(token);
        }
    }

    @JavascriptInterface
    public void onCustomData(String codeId, String idType, String id, String tag, String type, String value) {
        Garsadex_a l = listener;
        if (l != null) {
            l.Garsadex_a(codeId, idType, id, tag, type, value);
        }
    }

    @JavascriptInterface
    public void onHierarchyChange() {
        Garsadex_a l = listener;
        if (l != null) {
            l.Garsadex_a();
        }
    }
}
