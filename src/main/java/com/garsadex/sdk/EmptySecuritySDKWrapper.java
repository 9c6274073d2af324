/*
 * Implements the security SDK interface without any server or tunnel. Every sign-in method reports
 * success, logout notifies the registered listeners, and most queries return empty strings, empty
 * arrays or fixed booleans. Sign-in, logout, password reset, strategy, log-upload and SPA-config
 * results are not delivered inside the call: each is queued through runDelayed and reaches its
 * listener about one second later on one shared background thread. The static authorized flag is
 * the only state these paths share. Success tasks and startAutoTicket set it, initSDK and logout
 * tasks clear it, and getAuthStatus reads it. Device checks for root, emulator, keyguard and data
 * migration are passed to separate helpers.
 */
package com.garsadex.sdk;

import android.app.KeyguardManager;
import android.content.Context;

import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.utils.SFLogN;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmptySecuritySDKWrapper implements ISFSecuritySDKWrapper {

    // 授权状态
    static volatile boolean authorized = false;

    /**
     * Fixed value returned unchanged by getSdkVersion.
     */
    private final String sdkVersion = "1.1.1.1";
    /**
     * A HashSet, so registering the same listener twice keeps one entry and logout notifies it
     * once; the order of logout callbacks is not defined.
     */
    private Set<SFLogoutListener> logoutListeners = new HashSet<>();
    /**
     * Read by the queued task when it runs, not when the auth call is made, so whichever listener
     * is set at that moment receives the success.
     */
    SFAuthResultListener authResultListener = null;
    /**
     * Like authResultListener, this is read when the delayed upload task runs.
     */
    SFUploadLogListener uploadLogListener = null;

    private SFLaunchEntry.SFAppLaunchListener appLaunchListener = null;
    private SFTunnelStatusListener tunnelStatusListener = null;

    @Override
    public void cancelAuth() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "cancelAuth called");
    }

    @Override
    public void clearApplicationData(Context context) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "clearApplicationData called");
    }

    @Override
    public void clearLogoutListeners() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "clearLogoutListeners called");

        // Tasks already queued by logout keep their own listener reference, so clearing here does
        // not stop callbacks that are already scheduled.
        logoutListeners.clear();
    }

    @Override
    public void doMigrateSandBoxData(Context context) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "doMigrateSandBoxData called");
    }

    @Override
    public void doSecondaryAuth(SFAuthType authType, Map<String, String> extra) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "doSecondaryAuth called");

        // With no listener nothing is queued and authorized stays unchanged; in these sign-in
        // paths the flag is set only while delivering a success.
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    // Set before the callback, so a getAuthStatus call made from inside
                    // onAuthSuccess already sees AuthStatusAuthOk.
                    authorized = true;
                    // Every sign-in path in this class builds this same message, with code
                    // SF_ERROR_CODE_NONE and "AUTH_TYPE_NONE", whatever the requested auth type or
                    // extras.
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void enableDebugLog(boolean enable) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "enableDebugLog called");
    }

    @Override
    public SFAuthStatus getAuthStatus() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getAuthStatus called");

        // Only two status values are ever returned: AuthStatusAuthOk after a success or
        // startAutoTicket, and AuthStatusLogouted at first and after initSDK or a delivered
        // logout.
        if (authorized) {
            return SFAuthStatus.AuthStatusAuthOk;
        } else {
            return SFAuthStatus.AuthStatusLogouted;
        }
    }

    @Override
    public void getPswStrategy(SFGetPswStrategyListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getPswStrategy called");

        if (listener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    // Both strategy values are empty strings; the listener is called once, about
                    // one second later.
                    listener.onGetPswStrategy("", "");
                }
            }, 1);
        }
    }

    @Override
    public String getSDKLogDir() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getSDKLogDir called");
        // Delegates to the log helper, so this is the directory SFLogN writes to even though no
        // upload is done.
        return SFLogN.getSDKLogDir();
    }

    @Override
    public String getSDKOptions(SFSDKOptions key) {
        // Any key, including null, yields an empty string; values passed to setSDKOptions are only
        // logged, never kept.
        SFLogN.info("SFEmptySecuritySDKWrapper", "getSDKOptions call key:" + key);
        return "";
    }

    @Override
    public String getSdkVersion() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getSdkVersion called");
        return sdkVersion;
    }

    @Override
    public String getSession() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getSession called");
        return "";
    }

    @Override
    public String[] getWhiteAppList() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getWhiteAppList called");
        // A new empty array on each call; setWhiteAppList stores nothing that would appear here.
        return new String[]{};
    }

    @Override
    public String[] getWhiteSignatureList() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "getWhiteSignatureList called");
        return new String[]{};
    }

    @Override
    public void initSDK(Context context, SFSDKMode sdkMode, int serverId, Map<SFSDKExtras, String> sdkExtras) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "initSDK call");
        // Resets sign-in state, so calling initSDK again after signing in gives AuthStatusLogouted
        // until the next successful auth. The arguments are otherwise ignored.
        authorized = false;
    }

    @Override
    public boolean isDeviceRooted() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "isDeviceRooted called");
        // The result comes entirely from RootDetector.isRooted().
        return com.garsadex.sdk.Garsadex_c.Garsadex_c.RootDetector.isRooted();
    }

    @Override
    public boolean isKeyguardSecure(Context context) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "isKeyguardSecure called");

        // Checked explicitly so a null context fails with IllegalArgumentException rather than
        // inside getSystemService.
        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }

        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True when the device has a PIN, pattern or password set, as the platform KeyguardManager
        // reports.
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public boolean isNeedMigrateData(Context context) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "isNeedMigrateData called");

        if (context == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        // The CryptoFilesManager singleton makes the decision; doMigrateSandBoxData here only
        // logs, so a true result does not lead to any migration from this class.
        return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
    }

    @Override
    public boolean isRunOnEmulator() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "isRunOnEmulator called");
        // The result comes from the EmulatorDetector singleton.
        return com.garsadex.sdk.Garsadex_c.Garsadex_b.EmulatorDetector.getInstance().isEmulator();
    }

    @Override
    public boolean isSDPServer() {
        return true;
    }

    @Override
    public void logout() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "logout called");

        // One task is queued per non-null listener. The tasks share one thread and each sleeps
        // first, so three listeners are called about 1, 2 and 3 seconds after the call.
        for (final SFLogoutListener listener : logoutListeners) {
            if (listener != null) {
                runDelayed(new Task() {
                    @Override
                    public void call() {
                        SFLogN.info("SFEmptySecuritySDKWrapper", "logoutListener call");
                        // Cleared inside each listener task, so the flag turns false when the
                        // first logout callback runs, not when logout is called; with no listeners
                        // registered it stays unchanged.
                        authorized = false;
                        SFBaseMessage message = new SFBaseMessage(0L, "", "");
                        // Always reported as a user-initiated logout with code 0 and empty text.
                        listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER_ACTIVE, message);
                    }
                }, 1);
            }
        }
    }

    @Override
    public boolean needProcess(String url) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "needProcess call");
        return false;
    }

    @Override
    public String packLog(String logName) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "packLog called");
        return "";
    }

    @Override
    public void reUploadLog(String logName) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "reUploadLog call");
    }

    @Override
    public void refuseUploadLog(String logName) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "refuseUploadLog call");
    }

    @Override
    public void regetRandCode(SFRegetRandCodeListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "regetRandCode called");
    }

    @Override
    public void regetSmsCode(SFRegetSmsListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "regetSmsCode called");
    }

    @Override
    public void registerLogoutListener(SFLogoutListener listener) {
        // Null is rejected with a warning, so the set never holds null, although logout still
        // checks each entry.
        if (listener == null) {
            SFLogN.warn2("SFEmptySecuritySDKWrapper", "listener is null", "");
            return;
        }
        SFLogN.info("SFEmptySecuritySDKWrapper", "registerLogoutListener called, listener " + listener);
        // Takes effect on the next logout call; tasks already queued are not affected.
        logoutListeners.add(listener);
    }

    @Override
    public void resetPassword(String oldPWD, String newPWD, SFResetPasswordListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "resetPassword called");
        if (listener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    // The old and new passwords are not checked; the listener always hears success
                    // with LoginAuth mode.
                    listener.onPasswordChangedSuccess(SFAuthMode.LoginAuth);
                }
            }, 1);
        }
    }

    @Override
    public void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "setAppLaunchListener called");
        if (listener == null) {
            SFLogN.warn2("SFEmptySecuritySDKWrapper", "setAppLaunchListener is null", "");
        }
        // After the warning, null is stored as given, clearing any earlier listener.
        appLaunchListener = listener;
    }

    @Override
    public void setAuthResultListener(SFAuthResultListener listener) {
        if (listener == null) {
            SFLogN.info("SFEmptySecuritySDKWrapper", "setAuthResultListener null");
        } else {
            SFLogN.info("SFEmptySecuritySDKWrapper", "setAuthResultListener ok");
        }
        // Replaces any previous listener; null is accepted, and later sign-in calls then queue
        // nothing.
        authResultListener = listener;
    }

    @Override
    public boolean setNetworkWhitelist(String network) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "updateConfig called");
        // Accepts any input and reports success without storing it.
        return true;
    }

    @Override
    public void setSDKOptions(SFSDKOptions key, String value) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "setSDKOptions call key/value:" + key + "/" + value);
    }

    @Override
    public void setTunnelStatusListener(SFTunnelStatusListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "setTunnelStatusListener called");
        if (listener == null) {
            SFLogN.warn2("SFEmptySecuritySDKWrapper", "setTunnelStatusListener is null", "");
        }
        tunnelStatusListener = listener;
    }

    @Override
    public void setUploadLogListener(SFUploadLogListener listener) {
        if (listener == null) {
            SFLogN.info("SFEmptySecuritySDKWrapper", "setUploadLogListener null");
        } else {
            SFLogN.info("SFEmptySecuritySDKWrapper", "setUploadLogListener ok");
        }
        uploadLogListener = listener;
    }

    @Override
    public void setWhiteAppList(String[] packageMap, String[] signatureMap) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "setWhiteAppList called");
    }

    @Override
    public boolean startAutoTicket() {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startAutoTicket called");
        // Unlike the other sign-in paths, this sets the flag at once on the calling thread and
        // notifies no listener.
        authorized = true;
        return true;
    }

    @Override
    public void startCertAuth(String username, String certPwd, String serverAddress) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startCertAuth called");
        // Same flow as doSecondaryAuth; the username, certificate password and server address are
        // not used.
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    authorized = true;
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void startPasswordAuth(String username, String password, String serverAddress) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startPasswordAuth called");
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    authorized = true;
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void startPrimaryAuth(String username, String password, String extra) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startPrimaryAuth called");
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    authorized = true;
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void startPrimaryForgetPwdAuth(String strType) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startPrimaryForgetPwdAuth called");
    }

    @Override
    public void startPrimarySmsAuth(String username, String certPwd) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startPrimarySmsAuth called");
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    authorized = true;
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void startSessionAuth(String session, String serverAddress) {
        // Logs only: authorized is not changed and no listener is called.
        SFLogN.info("SFEmptySecuritySDKWrapper", "startSessionAuth called");
    }

    @Override
    public void startThirdAuth(String strServerAddress, Map<String, String> extras) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "startThirdAuth called");
        if (authResultListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    authorized = true;
                    SFBaseMessage message = new SFBaseMessage(SFErrorCode.SF_ERROR_CODE_NONE.value(), "AUTH_TYPE_NONE", "");
                    authResultListener.onAuthSuccess(message);
                }
            }, 1);
        }
    }

    @Override
    public void unregisterLogoutListener(SFLogoutListener listener) {
        if (listener == null) {
            SFLogN.warn2("SFEmptySecuritySDKWrapper", "listener is null", "");
            return;
        }
        SFLogN.info("SFEmptySecuritySDKWrapper", "unregisterLogoutListener called, listener " + listener);
        // Removing a listener that was never registered leaves the set as it was.
        logoutListeners.remove(listener);
    }

    @Override
    public boolean updateConfig(String config) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "updateConfig called");
        return true;
    }

    @Override
    public boolean updatePolicy(String policy) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "updatePolicy called");
        return true;
    }

    @Override
    public void uploadLog(final String logName) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "uploadLog called");
        // Without a listener nothing is queued.
        if (uploadLogListener == null) {
            SFLogN.info("SFEmptySecuritySDKWrapper", "UploadLogListener is null");
            return;
        }
        if (uploadLogListener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    SFBaseMessage message = new SFBaseMessage(0L, "", "");
                    // The given log name is reported back as uploaded; nothing is sent.
                    uploadLogListener.onUploadLogSuccess(logName);
                }
            }, 1);
        }
    }

    @Override
    public boolean allowResetPassword() {
        return true;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes sure it is created once even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static final EmptySecuritySDKWrapper INSTANCE = new EmptySecuritySDKWrapper();
    }

    public static EmptySecuritySDKWrapper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static, so it works without getInstance. The listener receives a fixed address and a code-0
     * message one second later, whatever url is passed.
     */
    public static void setSpaConfig(String url, SFSetSpaConfigListener listener) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "setSpaConfig called");
        if (listener != null) {
            runDelayed(new Task() {
                @Override
                public void call() {
                    SFBaseMessage message = new SFBaseMessage(0L, "", "");
                    listener.onSetSpaConfig("https://1.1.1.1", message);
                }
            }, 1);
        }
    }

    public static boolean isSpaSeedExist(String strServerUrl) {
        SFLogN.info("SFEmptySecuritySDKWrapper", "isSpaSeedExist called, url: " + strServerUrl);
        // Returns true for any url, including null.
        return true;
    }

    /**
     * Created on first use and shared by every instance and the static methods, so all delayed
     * callbacks run one after another in the order they were submitted.
     */
    private static ExecutorService executor;

    /**
     * delaySeconds is converted to milliseconds, so the value 1 that every caller passes gives a
     * 1000 ms sleep before the task runs. The wait happens on the worker thread, so each queued
     * task also waits for all earlier tasks to finish.
     */
    private static void runDelayed(final Task task, final int delaySeconds) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delaySeconds*1000);
                    if (task != null) {
                        task.call();
                    }
                } catch (InterruptedException e) {
                    // If the worker is interrupted during the sleep, the task is dropped: its
                    // callback is never made and only the stack trace is printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callback that runDelayed runs on the executor thread; the implementations here capture
     * listener references and write the authorized flag.
     */
    interface Task {
        void call();
    }
}
