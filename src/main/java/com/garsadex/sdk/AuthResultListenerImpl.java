/*
 * Receives auth callbacks from the inner SDK and decides what reaches the app. Failures go to the
 * wrapper's shared dispatchAuthFailed. Progress is first offered to authHelper; otherwise it is
 * delivered on the main thread, either inline or through AuthProgressTask. Success is only stored
 * here, because OnlineResultListenerImpl reports success to the app once the online step finishes.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.utils.SFLogN;

class AuthResultListenerImpl implements SFAuthResultListener {

    final SFSecuritySDKWrapperImpl wrapper;

    AuthResultListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onAuthFailed(SFBaseMessage message) {
        SFLogN.info("SFMobileSecuritySDK", "onAuthFailed:" + message.toString());
        wrapper.dispatchAuthFailed(message);
    }

    @Override
    public void onAuthProgress(SFAuthType authType, SFBaseMessage message) {
        SFLogN.info("SFMobileSecuritySDK", "onAuthProgress:" + authType);
        if (wrapper.authHelper != null && wrapper.authHelper.handlerAuthProgress(authType, message)) {
            // 如果发现是消息消费者处理的消息cb, 则提前返回, 不会抛给用户
            SFLogN.info("SFMobileSecuritySDK", "onAuthProgress rand is consumer");
            return;
        }

        if (null != wrapper.authResultListener) {
            // Calls inline when already on the main thread and posts otherwise, so the app
            // listener runs on the main looper in both cases.
            if (wrapper.isMainThread()) {
                wrapper.authResultListener.onAuthProgress(authType, message);
            } else {
                wrapper.mainHandler.post(new AuthProgressTask(this, authType, message));
            }
        } else {
            SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onAuthProgress", "mAuthResultListener is null", "app will not receive auth result callback", "check setAuthResultListener has been called and param is not null");
        }
    }

    @Override
    public void onAuthSuccess(SFBaseMessage message) {
        SFLogN.info("SFMobileSecuritySDK", "onAuthSuccess:" + message.toString());
        // Held until onOnlineSuccess copies its mServerInfo into the success message and clears
        // it; the app is not called from here.
        wrapper.authSuccessMessage = message;
    }
}
