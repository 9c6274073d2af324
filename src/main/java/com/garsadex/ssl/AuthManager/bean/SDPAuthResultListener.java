/*
 * An SFAuthResultListener whose progress, success and failure callbacks all do nothing, so any
 * result passed to it is dropped.
 */
package com.garsadex.ssl.AuthManager.bean;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

public class SDPAuthResultListener implements SFAuthResultListener {
    @Override
    public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {

    }

    @Override
    public void onAuthSuccess(SFBaseMessage sfBaseMessage) {

    }

    @Override
    public void onAuthFailed(SFBaseMessage sfBaseMessage) {

    }
}
