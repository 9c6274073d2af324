package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    void onAuthFailed(SFBaseMessage message);

    /**
     * The server asks for another step (authType) before the auth can finish.
     */
    void onAuthProgress(SFAuthType authType, SFBaseMessage message);

    void onAuthSuccess(SFBaseMessage message);
}
