package com.garsadex.sdk.base;

public interface SFResetPasswordListener {
    void onPasswordChangedSuccess(SFAuthMode authMode);
}
