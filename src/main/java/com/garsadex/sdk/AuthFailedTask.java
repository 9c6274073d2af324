package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;

/**
 * Reads authResultListener when run, after it was checked non-null when posted.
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
        wrapper.authResultListener.onAuthFailed(errorMessage);
    }
}
