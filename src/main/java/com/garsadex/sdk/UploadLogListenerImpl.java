/*
 * Relays log-upload events from the inner SDK to the app's SFUploadLogListener. Each of the five
 * callbacks checks that an app listener is set, and logs and drops the event if not. Otherwise it
 * packs its arguments into a matching task and posts it to the main handler. Unlike the auth and
 * logout paths, posting happens even on the main thread, so the app is called on a later main-loop
 * turn.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.utils.SFLogN;

class UploadLogListenerImpl implements SFUploadLogListener {

    final SFSecuritySDKWrapperImpl wrapper;

    UploadLogListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onUploadLog(String logKey, String token, String logStatus, String status) {
        if (null == wrapper.uploadLogListener) {
            SFLogN.warn2("SFMobileSecuritySDK","onUploadLog failed","UploadLogListener is null");
            return;
        }
        // The task reads uploadLogListener again at run time rather than capturing the listener
        // checked here.
        wrapper.mainHandler.post(new UploadLogTask(this, logKey, token, logStatus, status));
    }

    @Override
    public void onUploadLogFail(String logKey, int errorcode, String errorMsg) {
        if (null == wrapper.uploadLogListener) {
            SFLogN.warn2("SFMobileSecuritySDK","onUploadLogFail failed","UploadLogListener is null");
            return;
        }
        wrapper.mainHandler.post(new UploadLogFailTask(this, logKey, errorcode, errorMsg));
    }

    @Override
    public void onUploadLogProgress(String logKey, int current, int total) {
        if (null == wrapper.uploadLogListener) {
            SFLogN.warn2("SFMobileSecuritySDK","onUploadLogProgress failed","UploadLogListener is null");
            return;
        }
        wrapper.mainHandler.post(new UploadLogProgressTask(this, logKey, current, total));
    }

    @Override
    public void onUploadLogStart(String logKey) {
        if (null == wrapper.uploadLogListener) {
            SFLogN.warn2("SFMobileSecuritySDK","onUploadLogStart failed","UploadLogListener is null");
            return;
        }
        wrapper.mainHandler.post(new UploadLogStartTask(this, logKey));
    }

    @Override
    public void onUploadLogSuccess(String logKey) {
        if (null == wrapper.uploadLogListener) {
            SFLogN.warn2("SFMobileSecuritySDK","onUploadLogSuccess failed","UploadLogListener is null");
            return;
        }
        wrapper.mainHandler.post(new UploadLogSuccessTask(this, logKey));
    }
}
