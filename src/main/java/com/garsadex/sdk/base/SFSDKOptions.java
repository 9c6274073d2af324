package com.garsadex.sdk.base;

/**
 * Option keys for setSDKOptions. RAND_SDK "1" lets the SDK show the random-code dialog itself;
 * AUTH_TIMEOUT is the auth connect timeout in seconds.
 */
public enum SFSDKOptions {
    OPTIONS_KEY_RAND_SDK,
    OPTIONS_KEY_AUTH_TIMEOUT
}
