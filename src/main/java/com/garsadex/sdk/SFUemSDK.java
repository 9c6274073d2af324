package com.garsadex.sdk;

import android.app.Application;

import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;

/**
 * The app's entry to the SDK. Every call goes to the real wrapper, SFSecuritySDKWrapperImpl; the
 * tunnel is driven on the inner SDK the wrapper built.
 */
public class SFUemSDK {
    private static final String TAG = "SFUemSDK";

    private final ISFSecuritySDKWrapper wrapper = SFSecuritySDKWrapperImpl.getInstance();
    private final SFAuth sfAuth = new SFAuth();
    private final SFConfig sfConfig = new SFConfig();
    private final SFTunnel sfTunnel = new SFTunnel();

    private SFUemSDK() {
    }

    private static final class InstanceHolder {
        private static final SFUemSDK INSTANCE = new SFUemSDK();
    }

    public static SFUemSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initSDK(Application application, SFSDKMode sdkMode, int sdkFlags, Map<SFSDKExtras, String> sdkExtras) {
        wrapper.initSDK(application, sdkMode, sdkFlags, sdkExtras);
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        wrapper.setAuthResultListener(listener);
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        wrapper.registerLogoutListener(listener);
    }

    public SFAuthStatus getAuthStatus() {
        return wrapper.getAuthStatus();
    }

    public void startPasswordAuth(String url, String userName, String password) {
        wrapper.startPasswordAuth(url, userName, password);
    }

    public boolean startAutoTicket() {
        return wrapper.startAutoTicket();
    }

    public void doSecondaryAuth(SFAuthType authType, Map<String, String> authParams) {
        wrapper.doSecondaryAuth(authType, authParams);
    }

    public void regetRandCode(SFRegetRandCodeListener listener) {
        wrapper.regetRandCode(listener);
    }

    public void logout() {
        wrapper.logout();
    }

    public SFAuth getSFAuth() {
        return sfAuth;
    }

    public SFConfig getSFConfig() {
        return sfConfig;
    }

    public SFTunnel getSFTunnel() {
        return sfTunnel;
    }

    public final class SFAuth {
        /**
         * Third-party login at serverUrl with the third party's auth type and code.
         */
        public void startThirdAuth(String serverUrl, Map<String, String> authParams) {
            wrapper.startThirdAuth(serverUrl, authParams);
        }
    }

    public final class SFConfig {
        public void setOptions(SFSDKOptions option, String value) {
            wrapper.setSDKOptions(option, value);
        }
    }

    /**
     * The SDP tunnel. Its events go to the one registered listener.
     */
    public final class SFTunnel {
        private SFTunnelStatusListener registered = null;

        public void startTunnel() {
            SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
            if (sdk == null) {
                SFLogN.warn2(TAG, "startTunnel failed", "internal sdk is not initialized");
                return;
            }
            sdk.getTunnelEntry().startTunnel();
        }

        public void stopTunnel() {
            SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
            if (sdk == null) {
                SFLogN.warn2(TAG, "stopTunnel failed", "internal sdk is not initialized");
                return;
            }
            sdk.getTunnelEntry().stopTunnel();
        }

        public synchronized void registerTunnelStatusListener(SFTunnelStatusListener listener) {
            registered = listener;
            wrapper.setTunnelStatusListener(listener);
        }

        /**
         * Only the listener registered last is removed; another one stays.
         */
        public synchronized void unRegisterTunnelStatusListener(SFTunnelStatusListener listener) {
            if (registered == listener) {
                registered = null;
                wrapper.setTunnelStatusListener(null);
            }
        }
    }
}
