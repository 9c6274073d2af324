/*
 * Turns the inner SDK's online result into the app's final auth outcome. Failure shares
 * dispatchAuthFailed with the other flows. Success saves the input URL for later server-selection
 * checks, merges the server info stored by AuthResultListenerImpl.onAuthSuccess, dismisses
 * authHelper's dialog and calls the app's onAuthSuccess on the main thread.
 */
package com.garsadex.sdk;

import android.text.TextUtils;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFOnlineMessage;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.utils.SFLogN;

class OnlineResultListenerImpl implements SFOnlineResultListener {

    final SFSecuritySDKWrapperImpl wrapper;

    OnlineResultListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onOnlineFailed(SFOnlineMessage message) {
        SFLogN.info("SFMobileSecuritySDK", "onOnlineFailed:" + message.toString());
        wrapper.dispatchAuthFailed(message);
    }

    @Override
    public void onOnlineSuccess(SFBaseMessage message) {
        SFLogN.info("SFMobileSecuritySDK", "onOnlineSuccess");
        // Persisting inputUrl lets shouldSelectServer skip probing the next time the same URL is
        // used while sdkType is known.
        if (!TextUtils.isEmpty(wrapper.inputUrl))   {
            wrapper.saveLastInputUrl(wrapper.inputUrl);
        }

        // 通知认证成功
        if (wrapper.authResultListener != null) {
            // Only the server info is taken from the stored message. Clearing it stops a later
            // success from reusing stale info; the merge happens only when an app listener is set.
            if (wrapper.authSuccessMessage != null) {
                message.mServerInfo = wrapper.authSuccessMessage.mServerInfo;
                wrapper.authSuccessMessage = null;
            }
            if (null != wrapper.authHelper) {
                wrapper.authHelper.dismissDialog();
            }

            if (wrapper.isMainThread()) {
                wrapper.authResultListener.onAuthSuccess(message);
            } else {
                wrapper.mainHandler.post(new AuthSuccessTask(this, message));
            }
        } else {
            SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onAuthSuccess", "mAuthResultListener is null", "app will not receive auth success callback", "check setAuthResultListener has been called and param is not null");
        }
    }
}
