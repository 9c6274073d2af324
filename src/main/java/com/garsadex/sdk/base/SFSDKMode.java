package com.garsadex.sdk.base;

/**
 * How the SDK is embedded in the app.
 */
public enum SFSDKMode {
    MODE_VPN
}
