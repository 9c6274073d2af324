package com.garsadex.sdk;

import android.app.Application;
import android.content.Context;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFOnlineMessage;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFOnlineStateListener;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.entry.SFAuthEntry;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFLineEntry;
import com.garsadex.sdk.entry.SFMultiProcessesEntry;
import com.garsadex.sdk.entry.SFOnlineEntry;
import com.garsadex.sdk.entry.SFSandboxEntry;
import com.garsadex.sdk.entry.SFTunnelEntry;
import com.garsadex.sdk.lifecyclemonitor.ActivityLifeManager;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The inner SDK for one server type. Its work (auth, line selection, online state, tunnel, logout,
 * the key-value store) is done by the native library that loadSDK loads; the native side calls the
 * private on* methods below with its results, on its own threads.
 */
public class SFSecuritySDK {
    private static final String TAG = "SFSecuritySDK";
    private static final String SDK_VERSION = "1.0.0.1";
    private static final String SP_SPA_SEEDS = "SP_SPA_SEEDS";
    private static final String POLICY_PATH = "/sdp/policy";

    private long mNativePtr = 0;
    private int mFlags = 0;
    private SFSDKType mSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    private Context mContext = null;

    private SFAuthEntry mAuthEntry;
    private SFLineEntry mLineEntry;
    private SFOnlineEntry mOnlineEntry;
    private SFLaunchEntry mLaunchEntry;
    private SFTunnelEntry mTunnelEntry;
    private SFSandboxEntry mSandboxEntry;
    private SFMultiProcessesEntry mMultiProcessesEntry;

    private volatile SFAuthResultListener mAuthResultListener = null;
    private volatile SFLogoutListener mLogoutListener = null;
    private volatile SFOnlineResultListener mOnlineListener = null;
    private volatile SFUploadLogListener mUploadLogListener = null;
    private final CopyOnWriteArrayList<SFLineResultListener> mLineResultListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SFOnlineStateListener> mOnlineStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Loads the native library once per process and starts the process-wide parts: the core
     * context, the device id cache and the foreground monitor that tells the native side when the
     * app goes to the background.
     */
    public static synchronized void loadSDK(Context context, SFSDKMode sdkMode, int sdkFlags, Map<SFSDKExtras, String> sdkExtras) {
        SFLogN.info(TAG, "loadSDK, mode: " + sdkMode + ", flags: " + sdkFlags);
        System.loadLibrary("garsadexsdk");
        GarsadexCore.init(context);
        DeviceIdCacheManager.getInstance().init(GarsadexCore.getContext());
        ActivityLifeManager.setUpActivityLifeCallBack();
        // The hook above sees applications created from now on. This one already exists (the SDK
        // is loaded from its onCreate), so its monitor is started here.
        if (GarsadexCore.getContext() instanceof Application) {
            Foreground.init((Application) GarsadexCore.getContext()).addListener(ActivityLifeManager.getInstance());
        }
    }

    public static void enableDebugLog(boolean isDebug) {
        Log.updateLogLevel(GarsadexCore.getContext(), isDebug ? Log.DEBUG : Log.INFO);
    }

    public static String getSDKLogDir() {
        return SFLogN.getSDKLogDir();
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Zips the process logs into logPath and returns that path.
     */
    public static String packLog(String logPath) {
        Log.zipLogs(new File(logPath));
        return logPath;
    }

    /**
     * The SPA config is JSON {"address": .., "seed": ..}; the seed is kept so that
     * isSpaSeedExist finds it, and the listener is told the address.
     */
    public static void setSpaConfig(String jsonStringConfig, SFSetSpaConfigListener listener) {
        String address = "";
        SFBaseMessage message;
        try {
            JSONObject config = new JSONObject(jsonStringConfig);
            address = config.optString("address");
            String seeds = (String) SPUtil.get(SP_SPA_SEEDS, "");
            SPUtil.put(SP_SPA_SEEDS, seeds + config.getString("seed") + "\n");
            message = new SFBaseMessage(0, "", address);
        } catch (JSONException e) {
            SFLogN.error2(TAG, "setSpaConfig failed", "config is not valid JSON with a seed", e);
            message = new SFBaseMessage(SFErrorCode.SF_ERROR_PARAM_INVALID.value(), "SPA配置错误", "");
        }
        if (listener != null) {
            listener.onSetSpaConfig(address, message);
        }
    }

    public static boolean isSpaSeedExist(String seedString) {
        String seeds = (String) SPUtil.get(SP_SPA_SEEDS, "");
        return seedString != null && seeds != null && ("\n" + seeds).contains("\n" + seedString + "\n");
    }

    public SFSecuritySDK() {
    }

    /**
     * Must run after the factory holds this instance: the online entry registers itself on it.
     */
    public synchronized void initSDK(Context context, SFSDKType sdkType, SFSDKMode sdkMode, int sdkFlags, Map<SFSDKExtras, String> sdkExtras) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mSdkType = sdkType;
        mFlags = sdkFlags;
        mNativePtr = initNative(sdkType.intValue(), sdkFlags, mContext.getFilesDir().getAbsolutePath());
        SFLogN.info(TAG, "initSDK, type: " + sdkType + ", flags: " + sdkFlags + ", native: " + (mNativePtr != 0));
        mAuthEntry = new SFAuthEntry(mNativePtr);
        mLineEntry = new SFLineEntry(mNativePtr);
        mTunnelEntry = new SFTunnelEntry(mNativePtr);
        mLaunchEntry = new SFLaunchEntry();
        mSandboxEntry = new SFSandboxEntry();
        mOnlineEntry = new SFOnlineEntry(mNativePtr);
        mMultiProcessesEntry = new SFMultiProcessesEntry(mNativePtr);
        // The device id goes with every auth request.
        setDeviceIdNative(mNativePtr, DeviceIdCacheManager.getInstance().getAndSaveCache(DeviceIdCacheManager.CONF_KEY_UUID));
    }

    public synchronized void unInit() {
        if (mNativePtr != 0) {
            unInitNative(mNativePtr);
            mNativePtr = 0;
        }
    }

    public void cancel() {
        cancelNative(mNativePtr);
    }

    public void logout() {
        logoutNative(mNativePtr);
    }

    public int getFlags() {
        return mFlags;
    }

    public SFSDKType getSdkType() {
        return mSdkType;
    }

    public SFAuthEntry getAuthEntry() {
        return mAuthEntry;
    }

    public SFLineEntry getLineEntry() {
        return mLineEntry;
    }

    public SFOnlineEntry getOnlineEntry() {
        return mOnlineEntry;
    }

    public SFLaunchEntry getLaunchEntry() {
        return mLaunchEntry;
    }

    public SFTunnelEntry getTunnelEntry() {
        return mTunnelEntry;
    }

    public SFSandboxEntry getSandboxEntry() {
        return mSandboxEntry;
    }

    public void startSessionAuth(String url, String session) {
        startSessionAuthNative(mNativePtr, url, session);
    }

    /**
     * False when no ticket from an earlier login is kept; the result of a started ticket auth goes
     * to the auth listener.
     */
    public boolean startAutoTicket() {
        return startAutoTicketNative(mNativePtr);
    }

    /**
     * The session of the current login, "" without one.
     */
    public String getSession() {
        return getSessionNative(mNativePtr);
    }

    public boolean allowResetPassword() {
        return allowResetPasswordNative(mNativePtr);
    }

    public void resetPassword(String oldPassword, String newPassword, SFResetPasswordListener listener) {
        resetPasswordNative(mNativePtr, oldPassword, newPassword, listener);
    }

    public void getPswStrategy(SFGetPswStrategyListener listener) {
        getPswStrategyNative(mNativePtr, listener);
    }

    public void setOption(SFSDKOptions option, String value) {
        setOptionNative(mNativePtr, option.name(), value);
    }

    public void setWhiteAppList(String[] appNameList, String[] appSignatureList) {
        setWhiteAppListNative(mNativePtr, appNameList, appSignatureList);
    }

    public boolean setNetworkWhitelist(String networkWhitelist) {
        return setNetworkWhitelistNative(mNativePtr, networkWhitelist);
    }

    public String getValueForKey(String key) {
        return getValueForKeyNative(mNativePtr, key);
    }

    public void setValueForKey(String key, String value) {
        setValueForKeyNative(mNativePtr, key, value);
    }

    /**
     * True when rand names a log upload the server asked for and that is still open.
     */
    public boolean needProcess(String rand) {
        return needProcessNative(mNativePtr, rand);
    }

    public void uploadLog(String logKey) {
        uploadLogNative(mNativePtr, logKey, packLog(new File(mContext.getCacheDir(), "sdk_log_" + logKey + ".zip").getPath()));
    }

    public void reUploadLog(String logKey) {
        uploadLog(logKey);
    }

    public void refuseUploadLog(String logKey) {
        refuseUploadLogNative(mNativePtr, logKey);
    }

    public void registerLineResultListener(SFLineResultListener listener) {
        mLineResultListeners.addIfAbsent(listener);
    }

    public void unRegisterLineResultListener(SFLineResultListener listener) {
        mLineResultListeners.remove(listener);
    }

    public void registerOnlineStateListener(SFOnlineStateListener listener) {
        mOnlineStateListeners.addIfAbsent(listener);
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        mAuthResultListener = listener;
    }

    public void setLogoutListener(SFLogoutListener listener) {
        mLogoutListener = listener;
    }

    public void setOnlineListener(SFOnlineResultListener listener) {
        mOnlineListener = listener;
    }

    public void setUploadLogListener(SFUploadLogListener listener) {
        mUploadLogListener = listener;
    }

    // ---- called by the native side ----

    /**
     * kind 0: the auth is done (the native side then goes online by itself), 1: the server asks
     * for the step authType, 2: the auth failed.
     */
    private void onAuthResult(int kind, int authType, long errCode, String errStr, String serverInfo, byte[] image) {
        SFAuthResultListener listener = mAuthResultListener;
        if (listener == null) {
            SFLogN.warn2(TAG, "auth result dropped", "no auth result listener");
            return;
        }
        if (kind == 0) {
            listener.onAuthSuccess(new SFBaseMessage(errCode, authType, errStr, serverInfo));
        } else if (kind == 1) {
            SFAuthType type = SFAuthType.valueOf(authType);
            listener.onAuthProgress(type, type == SFAuthType.AUTH_TYPE_RAND
                    ? new SFRandCodeMessage(errCode, errStr, serverInfo, image)
                    : new SFBaseMessage(errCode, authType, errStr, serverInfo));
        } else {
            listener.onAuthFailed(new SFBaseMessage(errCode, authType, errStr, serverInfo));
        }
    }

    private void onLineResult(long errCode, String errStr, String selectedUrl) {
        for (SFLineResultListener listener : mLineResultListeners) {
            if (errCode == 0) {
                listener.onSelectLineSuccess(selectedUrl);
            } else {
                listener.onSelectLineFailed(new SFBaseMessage(errCode, errStr, ""));
            }
        }
    }

    /**
     * After going online the sandbox policy of the user is fetched from the line.
     */
    private void onOnlineResult(long errCode, String errStr, String serverInfo) {
        SFOnlineResultListener listener = mOnlineListener;
        if (errCode == 0) {
            fetchSandboxPolicy(serverInfo);
            com.garsadex.sdk.sso.SSOInfoManager.getInstance().onOnline(serverInfo);
        }
        if (listener == null) {
            SFLogN.warn2(TAG, "online result dropped", "no online listener");
        } else if (errCode == 0) {
            listener.onOnlineSuccess(new SFBaseMessage(errCode, errStr, serverInfo));
        } else {
            listener.onOnlineFailed(new SFOnlineMessage(errCode, errStr, serverInfo));
        }
    }

    private void onOnlineStateChanged(int state) {
        for (SFOnlineStateListener listener : mOnlineStateListeners) {
            listener.onOnlineStateChanged(SFOnlineState.valueOfInt(state));
        }
    }

    private void onLogout(long errCode, String errStr) {
        SFLogoutListener listener = mLogoutListener;
        if (listener != null) {
            listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE, new SFBaseMessage(errCode, errStr, ""));
        }
    }

    /**
     * event 0: the server asks for the logs (text is the ask's title, content its text), 1: the
     * upload started, 2: progress (arg1 of arg2 bytes), 3: it succeeded, 4: it failed (arg1, text).
     */
    private void onUploadLogEvent(int event, String logKey, int arg1, int arg2, String text, String content) {
        SFUploadLogListener listener = mUploadLogListener;
        if (listener == null) {
            SFLogN.warn2(TAG, "upload log event dropped", "no upload log listener");
            return;
        }
        switch (event) {
            case 0:
                listener.onUploadLog(logKey, text, content, mContext.getPackageName());
                break;
            case 1:
                listener.onUploadLogStart(logKey);
                break;
            case 2:
                listener.onUploadLogProgress(logKey, arg1, arg2);
                break;
            case 3:
                listener.onUploadLogSuccess(logKey);
                break;
            default:
                listener.onUploadLogFail(logKey, arg1, text);
                break;
        }
    }

    private void fetchSandboxPolicy(String lineUrl) {
        final File policyFile = new File(mContext.getFilesDir(), "sdp_policy.json");
        new SdpDownloadFileProxy(lineUrl + POLICY_PATH, policyFile.getPath(), new SFCallback() {
            @Override
            public void invoke(Object... args) {
                if (args[1] != null) {
                    SFLogN.warn2(TAG, "sandbox policy not fetched", String.valueOf(args[1]));
                    return;
                }
                try {
                    // the sandbox's config comes with the policy, and the first policy starts the sandbox with it
                    JSONObject sandbox = new JSONObject(new String(readAll(policyFile), "UTF-8"));
                    mSandboxEntry.updateConfig(sandbox.optString("config", "{}"));
                    mSandboxEntry.updatePolicy(sandbox.optString("policy", "{}"));
                } catch (IOException | JSONException e) {
                    SFLogN.warn2(TAG, "sandbox policy not read", policyFile.getPath(), e);
                }
            }
        }, new SFCallback() {
            @Override
            public void invoke(Object... args) {
                SFLogN.debug(TAG, "sandbox policy: " + args[0] + "/" + args[1]);
            }
        }).startDownload();
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            for (int n; offset < data.length && (n = in.read(data, offset, data.length - offset)) > 0; ) {
                offset += n;
            }
        }
        return data;
    }

    private native long initNative(int sdkType, int flags, String dataDir);
    private native void unInitNative(long nativePtr);
    private native void setDeviceIdNative(long nativePtr, String deviceId);
    private native void cancelNative(long nativePtr);
    private native void logoutNative(long nativePtr);
    private native void startSessionAuthNative(long nativePtr, String url, String session);
    private native boolean startAutoTicketNative(long nativePtr);
    private native String getSessionNative(long nativePtr);
    private native boolean allowResetPasswordNative(long nativePtr);
    private native void resetPasswordNative(long nativePtr, String oldPassword, String newPassword, SFResetPasswordListener listener);
    private native void getPswStrategyNative(long nativePtr, SFGetPswStrategyListener listener);
    private native void setOptionNative(long nativePtr, String key, String value);
    private native void setWhiteAppListNative(long nativePtr, String[] appNameList, String[] appSignatureList);
    private native boolean setNetworkWhitelistNative(long nativePtr, String networkWhitelist);
    private native String getValueForKeyNative(long nativePtr, String key);
    private native void setValueForKeyNative(long nativePtr, String key, String value);
    private native boolean needProcessNative(long nativePtr, String rand);
    private native void uploadLogNative(long nativePtr, String logKey, String logZipPath);
    private native void refuseUploadLogNative(long nativePtr, String logKey);
}
