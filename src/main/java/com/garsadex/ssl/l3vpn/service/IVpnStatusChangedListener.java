package com.garsadex.ssl.l3vpn.service;

/**
 * Registered with VpnServiceManager; hears tunnel state changes (errorCode as ServiceConstant)
 * and the loss of the VPN permission.
 */
public interface IVpnStatusChangedListener {
    void onVpnStatusChanged(VpnStatus vpnStatus, int errorCode);

    void onPermissionRevoke();
}
