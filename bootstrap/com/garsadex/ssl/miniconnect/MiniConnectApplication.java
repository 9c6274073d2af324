package com.garsadex.ssl.miniconnect;

import android.app.Application;
import android.content.Context;

/**
 * Build bootstrap, not part of the program: bugreport's Log calls MiniConnectApplication, and the
 * real one (src/main/java) can only compile once the whole app does. Until then this class lets Log
 * and its callers join the build, and the manifest names it as the application. It goes, with its compiler execution in pom.xml, as soon as the
 * real MiniConnectApplication compiles.
 */
public class MiniConnectApplication extends Application {
    private static Application mApplication;

    static {
        // The same native libraries as the real application's static block (Log's natives).
        System.loadLibrary("https");
        System.loadLibrary("auth_forward");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static Context getContext() {
        return mApplication;
    }

    public static Application get() {
        return mApplication;
    }
}
