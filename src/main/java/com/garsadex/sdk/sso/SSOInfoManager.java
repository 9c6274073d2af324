package com.garsadex.sdk.sso;

import android.app.Application;

import com.garsadex.sdk.SDKFacade;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.sso.adapter.ISsoDataProvider;
import com.garsadex.sdk.sso.constants.SsoConsts;
import com.garsadex.sdk.sso.web.WebViewSSOMonitor;
import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Starts SSO with the SDK, stops it at logout, fetches the user's SSO info after going online and hands it to
 * SSOMonitor: the logins to fill in, and the recording when the server has one open for the user.
 */
public class SSOInfoManager implements SFLogoutListener {
    private static final String TAG = "SSOInfoManager";
    private static final String SSO_INFO_PATH = "/sdp/sso/info";

    private ISsoDataProvider mDataProvider;
    private Application mApp;

    private static final class SingletonHolder {
        private static final SSOInfoManager INSTANCE = new SSOInfoManager();
    }

    public static SSOInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Called once at the SDK's init: the provider comes first, as the WebView monitor reads it
     * when it is built.
     */
    public synchronized void init(Application app, ISsoDataProvider dataProvider) {
        if (mApp != null) {
            return;
        }
        mApp = app;
        mDataProvider = dataProvider;
        SSOMonitor.getInstance().init(app);
        WebViewSSOMonitor.getInstance().installWebViewHook();
        SDKFacade.getInstance().registerLogoutListener(this);
    }

    @Override
    public void onLogout(SFLogoutType logoutType, SFBaseMessage message) {
        SSOMonitor.getInstance().notifyOnAuthLogout();
    }

    public ISsoDataProvider getDataProvider() {
        return mDataProvider;
    }

    /**
     * Recording starts the monitor's record mode; back in playback the recording's settings are
     * dropped.
     */
    public void updateAppSsoMode(SsoConsts.AppSsoMode mode) {
        SFLogN.info(TAG, "updateAppSsoMode: " + mode);
        if (mode == SsoConsts.AppSsoMode.MODE_RECORD) {
            SSOMonitor.getInstance().switchRunMode(SSOMonitor.RUN_MODE_RECORD);
        } else {
            SSOConfig.setString("record_url", null);
            SSOConfig.setString("rand_code", null);
        }
    }

    /**
     * After going online on lineUrl: fetches the user's SSO info from the line (with the
     * session) and hands it to the monitor on its thread.
     */
    public void onOnline(String lineUrl) {
        if (mApp == null) {
            SFLogN.warn2(TAG, "SSO info not fetched", "SSO is not started");
            return;
        }
        final File file = new File(mApp.getCacheDir(), "sso_info.json");
        new SdpDownloadFileProxy(lineUrl + SSO_INFO_PATH, file.getPath(), new SFCallback() {
            @Override
            public void invoke(Object... args) {
                if (args[1] != null) {
                    SFLogN.warn2(TAG, "SSO info not fetched", String.valueOf(args[1]));
                    return;
                }
                try {
                    final JSONObject info = new JSONObject(readText(file));
                    SSOMonitor.getInstance().runOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            applySsoInfo(info);
                        }
                    });
                } catch (Exception e) {
                    SFLogN.warn2(TAG, "SSO info not read", file.getPath(), e);
                }
            }
        }, new SFCallback() {
            @Override
            public void invoke(Object... args) {
                SFLogN.debug(TAG, "SSO info: " + args[0] + "/" + args[1]);
            }
        }).startDownload();
    }

    final void applySsoInfo(JSONObject info) {
        SSOMonitor.getInstance().notifyOnAuthSuccess(new com.garsadex.sdk.sso.Garsadex_m.SSOInfo(info));
        JSONObject record = info.optJSONObject("record");
        if (record != null) {
            SSOConfig.setString("record_url", record.optString("url"));
            SSOConfig.setString("rand_code", record.optString("randCode"));
            updateAppSsoMode(SsoConsts.AppSsoMode.MODE_RECORD);
        }
    }

    private static String readText(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            for (int n; offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0; ) {
                offset += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }
}
