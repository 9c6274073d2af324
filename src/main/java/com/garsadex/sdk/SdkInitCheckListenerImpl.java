/*
 * Lets the inner SDK's online and launch entries ask the wrapper to switch to another server type.
 * Unknown types and the current type are refused with false. Any other type replaces sdkType, the
 * inner SDK is rebuilt for it, and the method returns true.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.utils.SFLogN;

class SdkInitCheckListenerImpl implements SFSdkInitCheckListener {

    final SFSecuritySDKWrapperImpl wrapper;

    SdkInitCheckListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public boolean checkToReInitSDKAndOnline(SFSDKType sdkType) {
        if (sdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
            SFLogN.info("SFMobileSecuritySDK", "checkToReInitSDKAndOnline call, sdkType is unknown, can not re init.");
            return false;
        }
        if (sdkType == wrapper.sdkType) {
            SFLogN.info("SFMobileSecuritySDK", "checkToReInitSDKAndOnline call, sdkType is same with current sdk type, can not re init, sdkType:" + sdkType);
            return false;
        }
        // Example: with the wrapper on VPN and a call for SDP, sdkType becomes SDP, and
        // reinitSecuritySDK(VPN, SDP) destroys and rebuilds the inner SDK. The type then persisted
        // is inputSdkType, which is UNKNOWN when the flags set none.
        final SFSDKType lastSdkType = wrapper.sdkType;
        wrapper.sdkType = sdkType;
        SFLogN.info("SFMobileSecuritySDK", "checkToReInitSDKAndOnline call, will re init sdk and change online state.");

        // 重新初始化安全SDK
        wrapper.reinitSecuritySDK(lastSdkType, wrapper.sdkType);

        // 保存服务器状态
        SFServerSelector.setLastServerType(wrapper.inputSdkType);
        return true;
    }
}
