/*
 * Plain holder for third-party authentication input: the activity, the VPN address URL, an auth
 * type and its info string. The constructor sets all four, and each can be replaced through its
 * setter.
 */
package com.garsadex.ssl.AuthManager.bean;

import android.app.Activity;

import java.net.URL;

/**
 * 第三方认证bean
 *
 */
public class ThirdAuthInfo {
    private Activity activity;

    private URL vpnAddress;

    private String authType;

    /**
     * Kept as one string, while SFMobileSDPManager.startThirdAuth takes a Map, so a caller has to
     * convert it before passing it on.
     */
    private String authInfo;

    public ThirdAuthInfo(Activity activity, URL vpnAddress, String authType, String authInfo) {
        this.activity = activity;
        this.vpnAddress = vpnAddress;
        this.authType = authType;
        this.authInfo = authInfo;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public URL getVpnAddress() {
        return vpnAddress;
    }

    public void setVpnAddress(URL vpnAddress) {
        this.vpnAddress = vpnAddress;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
}
