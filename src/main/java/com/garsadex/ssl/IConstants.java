package com.garsadex.ssl;

/**
 * Modes, states and settings that the auth API takes or reports.
 */
public interface IConstants {

    /** Session state reported to OnStatusChangedListener. */
    enum VPNStatus {
        VPNONLINE, VPNOFFLINE, VPNRECONNECTED
    }

    /** BYPASS makes every auth call return at once. */
    enum SdkMode {
        COMMON, BYPASS
    }

    /** EASYAPP forwards single apps; L3VPN brings up the whole tunnel. */
    enum VPNMode {
        EASYAPP, L3VPN
    }

    enum DeviceLanguage {
        CHINESE, ENGLISH
    }

    enum LogLevel {
        INFO, WARN, ERROR, FATAL
    }
}
