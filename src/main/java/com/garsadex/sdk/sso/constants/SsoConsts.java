package com.garsadex.sdk.sso.constants;

public class SsoConsts {
    /**
     * What the app does with SSO: fill in the recorded logins (playback) or record them.
     */
    public enum AppSsoMode {
        MODE_PLAYBACK,
        MODE_RECORD
    }
}
