/*
 * Handles the outcome of line selection started by startSelectLine. A failure goes through
 * dispatchAuthFailed, which also resets the remembered server state. A success stores the chosen
 * URL before calling startAuthFlow, which sends primary auth to that URL.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.utils.SFLogN;

class LineResultListenerImpl implements SFLineResultListener {

    final SFSecuritySDKWrapperImpl wrapper;

    LineResultListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onSelectLineFailed(SFBaseMessage message) {
        SFLogN.warn2("SFMobileSecuritySDK","onSelectLineFailed","message: " + message);
        wrapper.dispatchAuthFailed(message);
    }

    @Override
    public void onSelectLineSuccess(String selectedUrl) {
        SFLogN.info("SFMobileSecuritySDK","onSelectLineSuccess, lineUrl: " + selectedUrl);
        synchronized (this) {
            wrapper.selectedLineUrl = selectedUrl;
        }
        wrapper.startAuthFlow();
    }
}
