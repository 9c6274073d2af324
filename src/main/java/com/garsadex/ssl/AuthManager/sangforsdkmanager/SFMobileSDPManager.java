/*
 * Wraps the SFUemSDK singleton for authentication. It initializes the SDK in VPN mode, wires in
 * the auth-result and logout listeners, and forwards password, ticket and third-party auth, logout
 * and timeout settings to it. The class is a lazily created singleton. init stores the application
 * and listeners, and initSDK then hands them to the SDK. getServerType keeps at most one
 * SFServerSelector alive, cancelling and destroying the previous one before probing a new host.
 */
package com.garsadex.ssl.AuthManager.sangforsdkmanager;

import android.app.Application;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;

public class SFMobileSDPManager {
    private static final String TAG = "SFMobileSDPManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SFMobileSDPManager sInstance = null;

    private volatile boolean isSDKInit = false;
    private Application mApplication;
    private SFLogoutListener mLogoutListener;
    private SFAuthResultListener mAuthResultListener;
    private SFServerSelector.Callback mGetSeverTypeListener;
    private SFServerSelector mServerSelector;

    private SFMobileSDPManager() {
    }

    public static SFMobileSDPManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (sInstance == null) {
            synchronized (SFMobileSDPManager.class) {
                if (sInstance == null) {
                    sInstance = new SFMobileSDPManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isInitSDK() {
        return isSDKInit;
    }


    /**
     * A second call replaces the stored fields, but initSDK returns early. New auth-result and
     * logout listeners then reach the SDK only through setLoginResultListener or
     * registerLogoutListener.
     */
    public void init(Application application, SFAuthResultListener sfAuthResultListener, SFLogoutListener sfLogoutListener,
                     SFServerSelector.Callback callback) {
        this.mApplication = application;
        this.mAuthResultListener = sfAuthResultListener;
        this.mLogoutListener = sfLogoutListener;
        this.mGetSeverTypeListener = callback;
        initSDK();
    }

    public void initSDK() {
        if (isSDKInit) {
            return;
        }
        // Set before the SDK is initialized, so any later call returns at the check above.
        isSDKInit = true;
        SFSDKMode sdkMode = SFSDKMode.MODE_VPN;

        // 支持的认证类型掩码
        int supportAuthTypes = 131084;

        SFUemSDK.getInstance().initSDK(mApplication, sdkMode,
                supportAuthTypes, null);
        // Registers the listeners stored by init only after the SDK has been initialized.
        registerLogoutListener(mLogoutListener);
        setLoginResultListener(mAuthResultListener);
        Log.info(TAG, "SFMobileSDPManager inited...");
    }

    public void registerLogoutListener(SFLogoutListener mLogoutListener) {
        SFUemSDK.getInstance().registerLogoutListener(mLogoutListener);
    }

    public SFAuthStatus getAuthStatus() {
        return SFUemSDK.getInstance().getAuthStatus();
    }

    public boolean supportTicketAuth() {
        return false;
    }

    public boolean startTicketAuth() {
        return SFUemSDK.getInstance().startAutoTicket();
    }

    public void startPasswordAuth(String url, String userName, String password) {
        SFUemSDK.getInstance().startPasswordAuth(url, userName, password);
    }

    public void startThirdAuth(String authId, Map<String, String> authInfo) {
        SFUemSDK.getInstance().getSFAuth().startThirdAuth(authId, authInfo);
    }

    /**
     * Cancels any previous probe first, so even a call with an empty host or a missing callback
     * still stops the earlier selector.
     */
    public void getServerType(String host) {
        destroyServerSelector();
        if (TextUtils.isEmpty(host)) {
            SFLogN.error2(TAG, "getServerType call failed", "host is empty");
            return;
        }
        if (mGetSeverTypeListener == null) {
            SFLogN.error2(TAG, "getServerType call failed", "mGetSeverTypeListener is null");
            return;
        }
        // The result goes to the callback stored by init. The selector is kept so that the next
        // call can cancel it.
        mServerSelector = SFServerSelector.create(host, mGetSeverTypeListener);
        mServerSelector.execute(15);
    }

    public void sdpLogout() {
        SFUemSDK.getInstance().logout();
    }

    public void setAuthConnectTimeOut(String timeOut) {
        SFUemSDK.getInstance().getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT, timeOut);
    }

    public void setLoginResultListener(SFAuthResultListener cb) {
        SFUemSDK.getInstance().setAuthResultListener(cb);
    }

    /**
     * Cancels and then destroys the selector and clears the field, so calling this again does
     * nothing.
     */
    private void destroyServerSelector() {
        if (null != mServerSelector) {
            mServerSelector.cancel();
            mServerSelector.destoryInstance();
            mServerSelector = null;
        }
    }
}
