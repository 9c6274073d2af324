package com.garsadex.sdk.base;

/**
 * Why the session ended.
 */
public enum SFLogoutType {
    LOGOUT_TYPE_USER_ACTIVE
}
