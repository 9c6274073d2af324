/*
 * Passes each tunnel status change from the inner SDK's internal TunnelStatusListener on to the
 * app's SFTunnelStatusListener. The call runs on whichever thread reported the change; with no app
 * listener set, the change is logged and dropped.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.interval.TunnelStatusListener;
import com.garsadex.sdk.utils.SFLogN;

class TunnelStatusListenerImpl implements TunnelStatusListener {

    final SFSecuritySDKWrapperImpl wrapper;

    TunnelStatusListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onTunnelStatusChanged(SFTunnelStatus status) {
        SFLogN.info("SFMobileSecuritySDK","onTunnelStatusChanged: " + status);
        if (null != wrapper.tunnelStatusListener) {
            wrapper.tunnelStatusListener.onTunnelStatusChanged(status);
        } else {
            SFLogN.warn2("SFMobileSecuritySDK","onTunnelStatusChanged do nothing","mTunnelStatusListener is null");
        }
    }
}
