/*
 * Boots the process: it loads native libraries and builds a build-info text during class
 * initialisation, then in onCreate sets up bug reporting and logging first, so every later log
 * line goes through them. After that it stores static context references, registers a screen-state
 * receiver, and initialises diagnosis, foreground tracking, external authentication and login
 * status in that order. onTerminate reverses the long-lived pieces, and the static getters return
 * null until onCreate has run.
 */
package com.garsadex.ssl.miniconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.bugreport.BugReport;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.miniconnect.module.DownLoadUtil;
import com.garsadex.ssl.miniconnect.receivers.OnePixelReceiver;
import com.garsadex.ssl.miniconnect.services.KeepLiveService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiniConnectApplication extends Application {
    private static final String TAG = "MiniConnectApplication";
    private static Context mContext;
    private static Application mApplication;

    /**
     * The commit timestamp is parsed as seconds and multiplied by 1000 for a millisecond Date, so
     * 60 becomes 60000 ms. If parsing fails, the date stays empty and the raw timestamp string is
     * printed instead.
     */
    private final static String BUILD_INFO;
    static {
        StringBuilder str = new StringBuilder();
        String date = "";
        try {
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(Long.parseLong(BuildConfig.VCS_COMMIT_TIMESTAMP) * 1000));
        } catch (Exception ex) {

        }
        str.append("--------Build Info---------\n");
        str.append("Build Date : ").append(BuildConfig.BUILD_TIME).append("\n");
        str.append("Branch Info: ").append(BuildConfig.VCS_BRANCH_INFO).append("\n");
        str.append("Branch Hash: ").append(BuildConfig.VCS_WHOLE_HASH).append("\n");
        str.append("Branch Date: ").append(date.isEmpty() ? BuildConfig.VCS_COMMIT_TIMESTAMP : date);

        BUILD_INFO = str.toString();
    }

    static {
        // Loaded when the class initialises, before onCreate. A missing library throws
        // UnsatisfiedLinkError and aborts class initialisation.
        System.loadLibrary("https");
        System.loadLibrary("auth_forward");
    }

    private static Map<String, Activity> mActivityMap = new HashMap<>();

    OnePixelReceiver onePixelReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        BugReport.initAll(this);
        Log.updateWriteLogLevel(this, 2);
        Log.updateLogLevel(this, 2);
        Log.info(TAG, "MiniConnect start run!" + Log.getTimestamp());
        Log.info(TAG, BUILD_INFO);
        // The static getters return null until this point.
        mContext = getApplicationContext();
        mApplication = this;

        /* a extern broadcast for one pixel */
        onePixelReceiver = new OnePixelReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered at runtime for screen off, screen on and user-present events,
        // and unregistered in onTerminate.
        registerReceiver(onePixelReceiver, screenFilter);

        // Runs inside onCreate, so Foreground registers its lifecycle callbacks before any
        // activity is created.
        DiagnoseManager.getInstance().setContext(this);
        // 设置前后台切换监听
        Foreground.init(this);
        // 初始化外部认证接口类
        HybridAuthManager.getInstance().init(this);
        // 初始化VPN登录状态管理类
        LoginStatusManager.getInstance().init(this);
    }

    @Override
    public void onTerminate() {
        // Stops the keep-alive service, unregisters the receiver and interrupts both download
        // threads before the superclass call.
        Intent intent = new Intent(mContext, KeepLiveService.class);
        mContext.stopService(intent);
        unregisterReceiver(onePixelReceiver);
        UpdateMiniConnect.stopDownload();
        DownLoadUtil.stopDownload();
        super.onTerminate();
    }

    public static Context getContext() {
        return mContext;
    }

    public static Application get() {
        return mApplication;
    }
}
