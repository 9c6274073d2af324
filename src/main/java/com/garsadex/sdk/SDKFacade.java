package com.garsadex.sdk;

import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFUploadLogListener;

/**
 * The SDK facade its own helpers (random-code dialog, log upload) use. Like SFUemSDK, it reaches
 * the real wrapper, SFSecuritySDKWrapperImpl.
 */
public class SDKFacade {
    private final ISFSecuritySDKWrapper wrapper = SFSecuritySDKWrapperImpl.getInstance();

    private SDKFacade() {
    }

    private static final class InstanceHolder {
        private static final SDKFacade INSTANCE = new SDKFacade();
    }

    public static SDKFacade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setSDKOptions(SFSDKOptions option, String value) {
        wrapper.setSDKOptions(option, value);
    }

    public String getSDKOptions(SFSDKOptions option) {
        return wrapper.getSDKOptions(option);
    }

    public boolean isSDPServer() {
        return wrapper.isSDPServer();
    }

    public boolean needProcess(String rand) {
        return wrapper.needProcess(rand);
    }

    public void uploadLog(String logKey) {
        wrapper.uploadLog(logKey);
    }

    public void refuseUploadLog(String logKey) {
        wrapper.refuseUploadLog(logKey);
    }

    public void setUploadLogListener(SFUploadLogListener listener) {
        wrapper.setUploadLogListener(listener);
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        wrapper.registerLogoutListener(listener);
    }
}
