/*
 * Single access point for the two authentication managers; each method returns that manager's
 * shared instance from its own getInstance.
 */
package com.garsadex.ssl.AuthManager.factory;

import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;
import com.garsadex.ssl.GarsadexAuthManager;

/**
 * AuthManager接口工厂类，用于统一获取SDP和VPN的认证接口实例
 *
 */
public class AuthManagerFactory {
    public static SFMobileSDPManager getSDPServiceManager() {
        return SFMobileSDPManager.getInstance();
    }

    public static GarsadexAuthManager getVpnServiceManager() {
        return GarsadexAuthManager.getInstance();
    }
}
