/*
 * Receives the result of the asynchronous server-type probe started by startSelectServer. A
 * failure is reported through dispatchAuthFailed. A success records the detected type and URL,
 * rebuilds the inner SDK if the type changed, and then either starts auth directly or selects a
 * line first.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.utils.SFLogN;

class ServerSelectCallback implements SFServerSelector.Callback {

    final SFSecuritySDKWrapperImpl wrapper;
    final String inputUrl;

    ServerSelectCallback(SFSecuritySDKWrapperImpl wrapperImpl, String callbackUrl) {
        this.wrapper = wrapperImpl;
        this.inputUrl = callbackUrl;
    }

    @Override
    public void onResult(SFBaseMessage result, ServerInfo serverInfo) {
        // Locks the wrapper's own monitor, the one its synchronized methods use, so this result
        // does not interleave with a new auth request.
        synchronized (wrapper) {
            if (serverInfo == null || serverInfo.type == SFSDKType.SDK_TYPE_UNKNOWN) {
                SFLogN.error2("SFMobileSecuritySDK", "start SelectServer failed", result.toString());
                wrapper.dispatchAuthFailed(result);
            } else {
                final SFSDKType lastType = wrapper.sdkType;
                wrapper.sdkType = serverInfo.type;

                // 记录上次SDK类型和server url
                SFServerSelector.setLastServerType(wrapper.sdkType);
                // Saving the URL lets shouldSelectServer skip probing the next time the same URL
                // comes in.
                wrapper.saveLastInputUrl(inputUrl);

                // 类型变化时清除上次的选线结果
                if (lastType != wrapper.sdkType) {
                    wrapper.selectedLineUrl = null;
                }

                SFLogN.info("SFMobileSecuritySDK", "start SelectServer onResult called, mSdkType:" + wrapper.sdkType + ",url:" + inputUrl + ",lastSdkType: " + SFServerSelector.getLastServerType());
                // Rebuilds only when the type changed; the new instance gets the wrapper's
                // forwarders and cached settings.
                wrapper.reinitSecuritySDK(lastType, wrapper.sdkType);
                // Line selection uses the URL from serverInfo, not the URL captured when this
                // callback was created.
                if (!wrapper.shouldSelectLine(serverInfo.inputUrl)) {
                    wrapper.startAuthFlow();
                } else {
                    wrapper.startSelectLine(serverInfo.inputUrl);
                }
            }
        }
    }
}
