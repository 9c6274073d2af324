/*
 * Maps the inner tunnel's exit event to onTunnelStoped on the app's SFTunnelStatusListener, which
 * is read from the wrapper at each event; without one, the event is only logged.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.utils.SFLogN;

class TunnelExitListenerImpl implements SFTunnelExitListener {

    final SFSecuritySDKWrapperImpl wrapper;

    TunnelExitListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onTunnelExit() {
        SFLogN.info("SFMobileSecuritySDK","onTunnelExit");
        if (null != wrapper.tunnelStatusListener) {
            wrapper.tunnelStatusListener.onTunnelStoped();
        } else {
            SFLogN.warn2("SFMobileSecuritySDK","onTunnelExit do nothing","mTunnelStatusListener is null");
        }
    }
}
