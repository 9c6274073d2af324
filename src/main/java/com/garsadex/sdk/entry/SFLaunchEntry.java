package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFSdkInitCheckListener;

/**
 * The inner SDK's launch entry: it holds the listener told when an app is launched through the
 * SDK, and the check asked before the SDK re-initialises for such a launch.
 */
public class SFLaunchEntry {
    private volatile SFAppLaunchListener appLaunchListener = null;
    private volatile SFSdkInitCheckListener sdkInitCheckListener = null;

    public interface SFAppLaunchListener {
        void onAppLaunched(SFLaunchInfo launchInfo);
    }

    public void setAppLaunchListener(SFAppLaunchListener listener) {
        appLaunchListener = listener;
    }

    public void setSFSdkInitCheckListener(SFSdkInitCheckListener listener) {
        sdkInitCheckListener = listener;
    }
}
