/*
 * Process-wide holder that binds to KeepLiveService through the application context and keeps the
 * resulting IKeepLiveService handle. The handle is null until onServiceConnected runs and again
 * after a disconnect. BIND_AUTO_CREATE creates the service if it is not running, and
 * checkKeepLiveService rebinds whenever the handle is null.
 */
package com.garsadex.ssl.miniconnect.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;

/**
 * 通知服务单例
 */
public class SvpnNotification {
    private static final String TAG = "SvpnNotification";

    IKeepLiveService keepLiveService = null;
    private Context mContext;
    /**
     * bindService returns before these callbacks run, so the handle stays null for a while after
     * construction.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            keepLiveService = IKeepLiveService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.error(TAG, "IKeepLiveService onServiceDisconnected");
            keepLiveService = null;
        }
    };

    public SvpnNotification() {
        mContext = MiniConnectApplication.getContext();
        bindKeepLiveService();
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built and
     * the bind starts then, once, under class-initialisation rules.
     */
    private static class SvpnNotificationHolder {
        public static SvpnNotification INSTANCE = new SvpnNotification();
    }

    public static synchronized SvpnNotification getInstance() {
        return SvpnNotificationHolder.INSTANCE;
    }


    private void bindKeepLiveService() {
        Intent i = new Intent(mContext, KeepLiveService.class);
        boolean bind = mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        if (!bind) {
            Log.error(TAG, "bindService return false");
        }
    }

    /**
     * 检查KeepLiveService是否已绑定，如果没有绑定则重新绑定
     */
    public void checkKeepLiveService() {
        // The handle is also null while an earlier bind is still pending, so this can call
        // bindService again with the same connection.
        if (keepLiveService == null) {
            bindKeepLiveService();
        }
    }
}
