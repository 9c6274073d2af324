/*
 * Forwards tunnel-start completion to the app's SFTunnelStatusListener as onTunnelStarted, or logs
 * a warning when none is set. Stop completion is only logged and never reaches the app. msg must
 * be non-null, since its fields are read for logging.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.utils.SFLogN;

class TunnelControlListenerImpl implements SFTunnelControlListener {

    final SFSecuritySDKWrapperImpl wrapper;

    TunnelControlListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onTunnelStartFinish(SFBaseMessage msg) {
        SFLogN.info("SFMobileSecuritySDK","onTunnelStartFinish, msg: " + msg.mErrStr + ", errCode: " + msg.mErrCode);
        if (null != wrapper.tunnelStatusListener) {
            wrapper.tunnelStatusListener.onTunnelStarted(msg);
        } else {
            SFLogN.warn2("SFMobileSecuritySDK","onTunnelStartFinish do nothing","mTunnelStatusListener is null");
        }
    }

    @Override
    public void onTunnelStopFinish(SFBaseMessage bmsg) {
        SFLogN.info("SFMobileSecuritySDK","onTunnelStopFinish: " + bmsg);
    }
}
