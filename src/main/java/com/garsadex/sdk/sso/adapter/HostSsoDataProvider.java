package com.garsadex.sdk.sso.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garsadex.sdk.SFSecuritySDKWrapperImpl;

/**
 * The program's own ISsoDataProvider: the SDK is built into this app, which logs out through the
 * SDK and lets SSO fill its WebView pages.
 */
public class HostSsoDataProvider implements ISsoDataProvider {
    @Override
    public boolean isHostApplication() {
        return true;
    }

    @Override
    public void killAppProcess(Application app) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void logout() {
        SFSecuritySDKWrapperImpl.getInstance().logout();
    }

    @Override
    public void launcherHostApp(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean ignoreActivityForPlayback(Activity activity) {
        return false;
    }

    @Override
    public boolean webViewSsoEnabled() {
        return true;
    }
}
