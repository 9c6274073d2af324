package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;

/**
 * Reads authResultListener again when run; it may have been cleared since it was posted.
 */
class AuthFailedTask implements Runnable {

    final SFSecuritySDKWrapperImpl wrapper;
    final SFBaseMessage errorMessage;

    AuthFailedTask(SFSecuritySDKWrapperImpl wrapperImpl, SFBaseMessage message) {
        this.wrapper = wrapperImpl;
        this.errorMessage = message;
    }

    @Override
    public void run() {
        if (wrapper.authResultListener != null) {
            wrapper.authResultListener.onAuthFailed(errorMessage);
        }
    }
}
