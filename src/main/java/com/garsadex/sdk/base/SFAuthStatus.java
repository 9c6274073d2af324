package com.garsadex.sdk.base;

/**
 * Auth state of the inner SDK, as getAuthStatus reports it.
 */
public enum SFAuthStatus {
    AuthStatusNone,
    AuthStatusAuthOk,
    AuthStatusLogouting,
    AuthStatusLogouted
}
