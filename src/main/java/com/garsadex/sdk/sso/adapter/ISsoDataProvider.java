package com.garsadex.sdk.sso.adapter;

import android.app.Activity;
import android.app.Application;

/**
 * What SSO asks of the program that carries it.
 */
public interface ISsoDataProvider {
    /**
     * True when the SDK is built into this app; false when the app runs under a host app that
     * started it.
     */
    boolean isHostApplication();

    void killAppProcess(Application app);

    /**
     * Ends the user's session.
     */
    void logout();

    /**
     * Brings the host app back to the front.
     */
    void launcherHostApp(Activity activity);

    /**
     * Activities that SSO neither fills nor records.
     */
    boolean ignoreActivityForPlayback(Activity activity);

    boolean webViewSsoEnabled();
}
