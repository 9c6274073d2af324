package com.garsadex.sdk.sso.Garsadex_j;

/**
 * What web pages tell SSO: a custom control's new value, and a page that changed.
 */
public interface WebContentListener {
    void onDataChanged(String id, com.garsadex.sdk.sso.web.WebElement control, String value);

    void onWebContentChanged(String url, PageChangeType type);
}
