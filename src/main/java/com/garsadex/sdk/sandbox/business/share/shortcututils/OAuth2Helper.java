package com.garsadex.sdk.sandbox.business.share.shortcututils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;

/**
 * OAuth2 authorization requests (an http(s) VIEW with client_id and redirect_uri) launched in the
 * sandbox: a request whose code would go to a host off the share white list is stopped, and the
 * others carry the sandboxed app's package id.
 */
public final class OAuth2Helper {
    private static final OAuth2Helper INSTANCE = new OAuth2Helper();

    private OAuth2Helper() {
    }

    public static OAuth2Helper getInstance() {
        return INSTANCE;
    }

    /** @return whether the intent launches an OAuth2 authorization request */
    public boolean isOAuth2Request(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        return uri != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && uri.isHierarchical() && uri.getQueryParameter("client_id") != null && uri.getQueryParameter("redirect_uri") != null;
    }

    /** @return the request's URL */
    public String getUrl(Intent intent) {
        return intent.getDataString();
    }

    /** @return whether the request is stopped */
    public boolean isRequestBlocked(String url) {
        ShareConfig config = ConfigManager.getConfig("share_restriction");
        String host = Uri.parse(String.valueOf(Uri.parse(url).getQueryParameter("redirect_uri"))).getHost();
        return config.isEnabled() && !config.getWhiteList().contains(host);
    }

    /** @return the request's client and redirect, or null */
    public OAuth2Info parseOAuth2Info(String url) {
        Uri uri = Uri.parse(url);
        String clientId = uri.getQueryParameter("client_id");
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        return new OAuth2Info(clientId, uri.getQueryParameter("redirect_uri"), ConfigManager.isH5App());
    }

    /** Marks the request with the sandboxed app's package id. */
    public void appendPackageId(Intent intent, OAuth2Info info) {
        intent.setData(intent.getData().buildUpon().appendQueryParameter("garsadex_package_id", ConfigManager.getPackageId()).build());
    }
}
