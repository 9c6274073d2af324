/*
 * Forwards app-launch events from the inner SDK's launch entry to the SFAppLaunchListener last set
 * on the wrapper. It reads that field at each event, so a later setAppLaunchListener call takes
 * effect; with none set, the event is logged and dropped.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLaunchInfo;
import com.garsadex.sdk.utils.SFLogN;

class AppLaunchListenerImpl implements SFLaunchEntry.SFAppLaunchListener {

    final SFSecuritySDKWrapperImpl wrapper;

    AppLaunchListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onAppLaunched(SFLaunchInfo launchInfo) {
        if (null != wrapper.appLaunchListener) {
            wrapper.appLaunchListener.onAppLaunched(launchInfo);
        } else {
            SFLogN.warn2("SFMobileSecuritySDK","onAppLaunched do nothing","mAppLaunchListener is null");
        }
    }
}
