package com.garsadex.sdk.base;

/**
 * The flow an auth request belongs to: a login, a forgotten-password reset or a login by SMS.
 */
public enum SFAuthMode {
    Unknown,
    LoginAuth,
    ForgetPwdAuth,
    PrimarySmsAuth
}
