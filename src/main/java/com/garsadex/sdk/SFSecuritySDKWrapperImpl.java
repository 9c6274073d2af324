/*
 * Singleton facade that owns one inner SFSecuritySDK, caches the app's listeners, options and
 * whitelists, and drives login. initSDK picks a server type from the flags or the persisted last
 * type and builds the inner SDK; reinitSecuritySDK rebuilds it whenever the type changes and
 * replays the cached settings. Each start*Auth call checks the URL, stores the request in fields,
 * then probes the server type, selects a line or authenticates directly. Results come back through
 * the package's listener classes, which call startAuthFlow, startSelectLine, reinitSecuritySDK and
 * dispatchAuthFailed and forward events to the app's listeners.
 */
package com.garsadex.sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.sdk.Garsadex_d.SdpRandCodeManager;
import com.garsadex.sdk.Internal.SessionSecret;
import com.garsadex.sdk.base.ISFSecuritySDKWrapper;
import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFGetPswStrategyListener;
import com.garsadex.sdk.base.SFLineResultListener;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFOnlineResultListener;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.base.SFResetPasswordListener;
import com.garsadex.sdk.base.SFSDKExtras;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.base.SFSetSpaConfigListener;
import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.base.interval.TunnelStatusListener;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.sdk.entry.SFLaunchEntry;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SPUtil;

import java.io.IOException;
import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Most methods that touch shared state are synchronized on this instance, and ServerSelectCallback
 * locks the same monitor.
 */
public class SFSecuritySDKWrapperImpl implements ISFSecuritySDKWrapper {

    private Context appContext = null;
    private SFSecuritySDK securitySDK = null;
    private boolean initialized = false;
    /**
     * Effective server type, changed by initSDK, server selection and SdkInitCheckListenerImpl.
     * inputSdkType holds only what the init flags requested and is not changed after initSDK.
     */
    SFSDKType sdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    SFSDKType inputSdkType = SFSDKType.SDK_TYPE_UNKNOWN;
    private SFSDKMode sdkMode = null;
    /**
     * Mode, flags (with the process bit added) and extras from initSDK are kept so that every
     * inner SDK rebuild is initialized with the same values.
     */
    private int sdkFlags = 1;
    private Map<SFSDKExtras, String> sdkExtras = null;
    /**
     * Normalized URL of the latest auth request; it is saved as the last input URL after a
     * successful online step.
     */
    String inputUrl = null;
    /**
     * URL returned by line selection, which auth then targets. Line selection is skipped while it
     * equals the normalized input URL; it is cleared on auth failure or when server selection
     * changes the type.
     */
    String selectedLineUrl = null;
    private String authPath = null;
    private SFAuthMode authMode = SFAuthMode.Unknown;
    private SFAuthType authType = SFAuthType.AUTH_TYPE_UNKNOWN;
    /**
     * True makes startAuthFlow pass authType; false makes it pass authPath.
     */
    private boolean useAuthType;
    private Map<String , String> authParams = null;
    /**
     * Options, whitelists and the network whitelist are cached so reinitSecuritySDK can apply them
     * to each new inner SDK, including values set before initSDK.
     */
    private Map<SFSDKOptions, String> sdkOptions = new HashMap<>();
    private String[] whiteAppList = null;
    private String[] whiteSignatureList = null;
    private String networkWhitelist = null;
    /**
     * The app listener fields are read by the forwarding classes at each event, so they may be set
     * before or after initSDK and survive inner SDK rebuilds.
     */
    SFAuthResultListener authResultListener = null;
    SFLaunchEntry.SFAppLaunchListener appLaunchListener = null;
    Set<SFLogoutListener> logoutListeners = new HashSet<>();
    SFTunnelStatusListener tunnelStatusListener = null;
    SFUploadLogListener uploadLogListener = null;
    private SFServerSelector serverSelector = null;
    /**
     * Message from the inner onAuthSuccess, held until the online success merges its server info.
     */
    SFBaseMessage authSuccessMessage = null;
    /**
     * Created in initSDK. It gets the first chance at auth progress and failure events and
     * swallows any event for which its handler returns true.
     */
    SdpRandCodeManager authHelper = null;

    /**
     * Used to move callbacks onto the main thread when they arrive on another thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Forwarders are created once and attached to each new inner SDK by registerSdkListeners; they
     * reach the app's listeners through this wrapper.
     */
    private final SFUploadLogListener uploadLogCallback = new UploadLogListenerImpl(this);

    private final SFLineResultListener lineResultCallback = new LineResultListenerImpl(this);

    private final SFLogoutListener logoutCallback = new LogoutListenerImpl(this);

    private final SFAuthResultListener authResultCallback = new AuthResultListenerImpl(this);


    private final SFOnlineResultListener onlineResultCallback = new OnlineResultListenerImpl(this);

    private final SFLaunchEntry.SFAppLaunchListener appLaunchCallback = new AppLaunchListenerImpl(this);

    private final TunnelStatusListener tunnelStatusCallback = new TunnelStatusListenerImpl(this);

    private final SFTunnelExitListener tunnelExitCallback = new TunnelExitListenerImpl(this);

    private final SFTunnelControlListener tunnelControlCallback = new TunnelControlListenerImpl(this);

    private final SFSdkInitCheckListener sdkInitCheckCallback = new SdkInitCheckListenerImpl(this);

    // 单例模式
    private SFSecuritySDKWrapperImpl()
    {}

    /**
     * Holder-class idiom: the instance is created on the first call, and JVM class initialization
     * makes that creation thread-safe.
     */
    public static SFSecuritySDKWrapperImpl getInstance() 
    {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean allowResetPassword() {
        if (null == securitySDK) {
            SFLogN.warn2("SFMobileSecuritySDK","allowResetPassword called failed","internal sdk is not initialized");
            return false;
        }
        return securitySDK.allowResetPassword();
    }

    @Override
    public synchronized void cancelAuth() {
        SFLogN.info("SFMobileSecuritySDK","cancelAuth called");
        cancelServerSelector();
        if (securitySDK != null) {
            securitySDK.getLineEntry().cancel();
            securitySDK.cancel();
        }
    }

    @Override
    public synchronized void clearApplicationData(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        new com.garsadex.sdk.Garsadex_c.Garsadex_a.DataCleaner(applicationContext).clearAppData();
    }

    @Override
    public synchronized void clearLogoutListeners() {
        SFLogN.info("SFMobileSecuritySDK","clearLogoutListeners called");
        logoutListeners.clear();
    }

    @Override
    public synchronized void doMigrateSandBoxData(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        // If waiting for migration reports failure, the process exits with status 0 before any
        // conversion is attempted.
        if (!CryptoFilesManager.getInstance().waitingMigratingIfNeed(false)) {
            SFLogN.info("SFMobileSecuritySDK","migrating android 11 data error!");
            System.exit(0);
        }
        CryptoFilesManager.getInstance().doConVersionDataAndMigrate(applicationContext);
    }

    @Override
    public synchronized void doSecondaryAuth(SFAuthType authType, Map<String, String> authParams) {
        SFLogN.info("SFMobileSecuritySDK","doSecondaryAuth called, authType: " + authType);
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","doSecondaryAuth called failed","internal sdk is not initialized");
            return ;
        }
        securitySDK.getAuthEntry().doSecondaryAuth(authType, authParams);
    }

    @Override
    public void enableDebugLog(boolean isDebug) {
        SFSecuritySDK.enableDebugLog(isDebug);
    }

    @Override
    public synchronized SFAuthStatus getAuthStatus() {
        SFLogN.info("SFMobileSecuritySDK","getAuthStatus called");
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","getAuthStatus called failed","internal sdk is not initialized");
            return SFAuthStatus.AuthStatusNone;
        }
        SFAuthStatus authStatusNone = securitySDK.getAuthEntry().getAuthStatus();
        if (authStatusNone != SFAuthStatus.AuthStatusAuthOk ) {
            return authStatusNone;
        }
        SFOnlineState stateInfo = securitySDK.getOnlineEntry().queryState();
        if (stateInfo != SFOnlineState.ONLINE_STATE_ONLINE) {
            return SFAuthStatus.AuthStatusNone;
        }
        return SFAuthStatus.AuthStatusAuthOk ;
    }

    @Override
    public void getPswStrategy(SFGetPswStrategyListener pswStrategyListener) {
        if (null == securitySDK) {
            SFLogN.warn2("SFMobileSecuritySDK","getPswStrategy called failed","internal sdk is not initialized");
            return;
        }
        if (null == pswStrategyListener) {
            SFLogN.warn2("SFMobileSecuritySDK","getPswStrategy called failed","SFGetPswStrategyListener is null");
            return;
        }
        securitySDK.getPswStrategy(pswStrategyListener);
    }

    @Override
    public String getSDKLogDir() {
        return SFSecuritySDK.getSDKLogDir();
    }

    @Override
    public synchronized String getSDKOptions(SFSDKOptions sdkOption) {
        return sdkOptions.get(sdkOption);
    }

    @Override
    public String getSdkVersion() {
        return SFSecuritySDK.getSdkVersion();
    }

    @Override
    public String getSession() {
        String session;
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","getSession called failed","internal sdk is not initialized");
            return "";
        }
        session = securitySDK.getSession();
        if (!TextUtils.isEmpty(session)) {
            SFLogN.warn("SFMobileSecuritySDK","getSession is ok");
            return new com.garsadex.sdk.device.utils.AESUtils(getSessionSecret()).encrypt(session);
        } else {
            SFLogN.warn("SFMobileSecuritySDK","getSession empty");
            return "";
        }
    }

    @Override
    public synchronized String[] getWhiteAppList() {
        SFLogN.info("SFMobileSecuritySDK","getWhiteAppList called");
        return whiteAppList;
    }

    @Override
    public synchronized String[] getWhiteSignatureList() {
        SFLogN.info("SFMobileSecuritySDK","getWhiteSignatureList called");
        return whiteSignatureList;
    }

    @Override
    public synchronized void initSDK(Context applicationContext, SFSDKMode sdkMode, int sdkFlag, Map<SFSDKExtras, String> sdkExtras) {
        Log.i("SFMobileSecuritySDK","initSDK called");
        if (initialized) {
            SFLogN.warn2("SFMobileSecuritySDK","initialization SDK ignored","You have initialized this object and cannot be initialized twice");
            return;
        }
        if(null == applicationContext.getApplicationContext()) {
            appContext = applicationContext;
        } else {
            appContext = applicationContext.getApplicationContext();
        }
        // Example: flags 0x20000 become 0x20400 in the main process and 0x21000 elsewhere.
        // parseServerType reads these adjusted flags.
        if (ProcessCompat.isMainProcess(appContext)) {
            SFLogN.info("SFMobileSecuritySDK","is main process");
            // 主进程附加的标志位
            sdkFlag |= 0x400;
        } else {
            // 非主进程附加的标志位
            sdkFlag |= 0x1000;
        }
        this.sdkMode = sdkMode;
        this.sdkFlags = sdkFlag;
        this.sdkExtras = sdkExtras;
        SFSecuritySDK.loadSDK(applicationContext, sdkMode, sdkFlag, sdkExtras);
        com.garsadex.sdk.uploadlog.UploadLogManager.getInstance().init();
        com.garsadex.sdk.sso.SSOInfoManager.getInstance().init((android.app.Application) appContext, new com.garsadex.sdk.sso.adapter.HostSsoDataProvider());
        // A listener set before init is handed to authHelper here, because setAuthResultListener
        // only forwards to authHelper once it exists.
        authHelper = SdpRandCodeManager.getInstance();
        authHelper.init(applicationContext);
        if (authResultListener != null) {
            authHelper.setAuthResultListener(authResultListener);
        }

        // The type comes from the flags when they set one, else from the persisted last type, else
        // SDP. For example, with no type flag and a last type of VPN, sdkType becomes VPN while
        // inputSdkType stays UNKNOWN, so server selection still runs for new URLs. An explicit
        // flag is persisted as the last type.
        sdkType = inputSdkType = parseServerType(sdkFlag);
        SFSDKType lastSdkType = SFServerSelector.getLastServerType();
        if(inputSdkType == SFSDKType.SDK_TYPE_UNKNOWN) {
            sdkType = (lastSdkType == SFSDKType.SDK_TYPE_UNKNOWN) ? SFSDKType.SDK_TYPE_SDP : lastSdkType;
        } else {
            SFServerSelector.setLastServerType(inputSdkType);
        }
        // securitySDK is still null at this point, so reinitSecuritySDK builds a fresh instance
        // even when both types match.
        if (sdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
            // 初始化 securitySDK
            reinitSecuritySDK(lastSdkType, sdkType);
        }
        SFLogN.info("SFMobileSecuritySDK", "initSDK suc, sdkVersion: " + getSdkVersion());
        initialized = true;
    }

    @Override
    public boolean isDeviceRooted() {
        return com.garsadex.sdk.Garsadex_c.Garsadex_c.RootDetector.isRooted();
    }

    @Override
    public boolean isKeyguardSecure(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        final KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public synchronized boolean isNeedMigrateData(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context参数不能为空！");
        }
        return CryptoFilesManager.getInstance().isNeedConversionDataOnAndroid11(context);
    }

    @Override
    public boolean isRunOnEmulator() {
        return com.garsadex.sdk.Garsadex_c.Garsadex_b.EmulatorDetector.getInstance().isEmulator();
    }

    @Override
    public boolean isSDPServer() {
        return sdkType != null && sdkType == SFSDKType.SDK_TYPE_SDP;
    }

    @Override
    public synchronized void logout() {
        SFLogN.info("SFMobileSecuritySDK","logout called");
        if (securitySDK != null) {
            securitySDK.logout();
        }
    }

    @Override
    public boolean needProcess(String rand) {
        if (null == securitySDK || TextUtils.isEmpty(rand)) {
            SFLogN.warn2("SFMobileSecuritySDK","needProcess called failed","maybe randCode is empty:" + rand);
            return false;
        }
        return securitySDK.needProcess(rand);
    }

    @Override
    public String packLog(String logPath) {
        return SFSecuritySDK.packLog(logPath);
    }

    @Override
    public void reUploadLog(String logPath) {
        if (null == securitySDK || TextUtils.isEmpty(logPath)) {
            SFLogN.warn2("SFMobileSecuritySDK","reUploadLog called failed","maybe conetnt is empty:" + logPath);
            return;
        }
        securitySDK.reUploadLog(logPath);
    }

    @Override
    public void refuseUploadLog(String logPath) {
        if (null == securitySDK || TextUtils.isEmpty(logPath)) {
            SFLogN.warn2("SFMobileSecuritySDK","refuseUploadLog called failed","maybe conetnt is empty:" + logPath);
            return;
        }
        securitySDK.refuseUploadLog(logPath);
    }

    @Override
    public void regetRandCode(SFRegetRandCodeListener listener) {
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","regetRandCode called failed","internal sdk is not initialized");
            return;
        }
        securitySDK.getAuthEntry().reGetRandCode(listener);
    }

    @Override
    public void regetSmsCode(SFRegetSmsListener listener) {
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","regetSmsCode called failed","internal sdk is not initialized");
            return;
        }
        securitySDK.getAuthEntry().reGetSmsCode(listener);
    }

    @Override
    public synchronized void registerLogoutListener(SFLogoutListener listener) {
        if (listener == null) {
            SFLogN.warn2("SFMobileSecuritySDK","listener is null","");
            return;
        }
        SFLogN.info("SFMobileSecuritySDK","registerLogoutListener called, litener " + listener);
        logoutListeners.add(listener);
    }

    @Override
    public void resetPassword(String oldpassword, String newpassword, SFResetPasswordListener resetPasswordListener) {
        if (null == securitySDK) {
            SFLogN.warn2("SFMobileSecuritySDK","resetPassword called failed","internal sdk is not initialized");
            return;
        }
        securitySDK.resetPassword(oldpassword, newpassword, resetPasswordListener);
    }

    @Override
    public synchronized void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener) {
        SFLogN.info("SFMobileSecuritySDK","setAppLaunchListener called");
        if (listener == null) {
            SFLogN.warn2("SFMobileSecuritySDK","setAppLaunchListener is null","");
        }
        appLaunchListener = listener;
    }

    @Override
    public synchronized void setAuthResultListener(SFAuthResultListener listener) {
        if (listener == null) {
            SFLogN.info("SFMobileSecuritySDK","setAuthResultListener null");
        } else {
            SFLogN.info("SFMobileSecuritySDK","setAuthResultListener ok");
        }
        if (authHelper != null) {
            authHelper.setAuthResultListener(listener);
        }
        this.authResultListener = listener;
    }

    @Override
    public synchronized boolean setNetworkWhitelist(String networkWhitelist) {
        SFLogN.info("SFMobileSecuritySDK","setNetworkWhitelist called");
        this.networkWhitelist = networkWhitelist;
        if (securitySDK != null) {
            return securitySDK.setNetworkWhitelist(networkWhitelist);
        } else {
            return true;
        }
    }

    @Override
    public synchronized void setSDKOptions(SFSDKOptions sdkOption, String value) {
        sdkOptions.put(sdkOption, value);
        if (securitySDK != null) {
            securitySDK.setOption(sdkOption, value);
        }
    }

    @Override
    public synchronized void setTunnelStatusListener(SFTunnelStatusListener listener) {
        SFLogN.info("SFMobileSecuritySDK","setTunnelStatusListener called");
        if (listener == null) {
            SFLogN.warn2("SFMobileSecuritySDK","setTunnelStatusListener is null","");
        }
        tunnelStatusListener = listener;
    }

    @Override
    public void setUploadLogListener(SFUploadLogListener listener) {
        if (listener == null) {
            SFLogN.info("SFMobileSecuritySDK","setUploadLogListener null");
        } else {
            SFLogN.info("SFMobileSecuritySDK","setUploadLogListener ok");
        }
        uploadLogListener = listener;
    }

    @Override
    public synchronized void setWhiteAppList(String[] appNameList, String[] appSignatureList) {
        SFLogN.info("SFMobileSecuritySDK","setWhiteAppList called");
        this.whiteAppList = appNameList;
        this.whiteSignatureList = appSignatureList;
        if (securitySDK != null) {
            securitySDK.setWhiteAppList(appNameList, appSignatureList);
        }
    }

    @Override
    public synchronized boolean startAutoTicket() {
        SFLogN.info("SFMobileSecuritySDK","startAutoTicket called");
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","startAutoTicket called failed","internal sdk is not initialized");
            return false;
        }
        return securitySDK.startAutoTicket();
    }

    /**
     * The convenience starters build their parameter map and delegate to startTypedAuth or
     * startPathAuth with the matching type or path and mode.
     */
    @Override
    public void startCertAuth(String inputUrl, String certPath, String certPass) {
        Map<String,String> authParams = new HashMap<>();
        authParams.put("svpn_cert_path",certPath);
        authParams.put("svpn_cert_password",certPass);
        startTypedAuth(inputUrl, SFAuthType.AUTH_TYPE_CERTIFICATE, authParams, SFAuthMode.LoginAuth);
    }

    @Override
    public void startPasswordAuth(String inputUrl, String userName, String userPass) {
        Map<String,String> authParams = new HashMap<>();
        authParams.put("svpn_name",userName);
        authParams.put("svpn_password",userPass);
        startTypedAuth(inputUrl, SFAuthType.AUTH_TYPE_PASSWORD, authParams, SFAuthMode.LoginAuth);
    }

    @Override
    public void startPrimaryAuth(String inputUrl, String path, String content) {
        Map<String,String> authParams = new HashMap<>();
        // A null content is sent as an empty string.
        authParams.put("kAuthKeyUserContentData", (content == null ? "" : content));
        startPathAuth(inputUrl, path, authParams, SFAuthMode.LoginAuth);
    }

    @Override
    public void startPrimaryForgetPwdAuth(String inputUrl) {
        Map<String,String> authParams = new HashMap<>();
        startTypedAuth(inputUrl, SFAuthType.AUTH_TYPE_FORGET_PWD_PRE, authParams, SFAuthMode.ForgetPwdAuth);
    }

    @Override
    public void startPrimarySmsAuth(String inputUrl, String phone) {
        Map<String,String> authParams = new HashMap<>();
        authParams.put("sms_phone",phone);
        startTypedAuth(inputUrl, SFAuthType.AUTH_TYPE_PRIMARY_SMS_PRE, authParams, SFAuthMode.PrimarySmsAuth);
    }

    /**
     * Unlike the other starters, this one requires an inner SDK. It strips all whitespace and
     * passes the URL through IDN.toASCII before validation, and it stores the decrypted session
     * under svpn_session for startAuthFlow.
     */
    @Override
    public void startSessionAuth(String inputUrl, String session) {
        if (null == securitySDK) {
            SFLogN.warn2("SFMobileSecuritySDK","startSessionAuth called failed","internal sdk is not initialized");
            return;
        }
        String url = IDN.toASCII(removeWhitespace(normalizeUrl(inputUrl)));
        SFLogN.info("SFMobileSecuritySDK","startSessionAuth call, url:" + url);
        if (!isValidUrl(url)) {
            SFLogN.error2("SFMobileSecuritySDK","startSessionAuth failed", "invalid url");
            dispatchAuthFailed(new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(), "接入地址格式有误", ""));
            return;
        }
        // Decrypts with the same key that getSession encrypts with.
        String loginSession = new com.garsadex.sdk.device.utils.AESUtils(getSessionSecret()).decrypt(session);
        if (TextUtils.isEmpty(loginSession)) {
            SFLogN.error2("SFMobileSecuritySDK","startSessionAuth failed", "session is empty.");
            dispatchAuthFailed(new SFBaseMessage(SFErrorCode.SF_ERROR_SESSION_INVALID.value(), "session错误！", ""));
            return;
        }
        SFLogN.info("SFMobileSecuritySDK","startSessionAuth called");
        this.inputUrl = url;
        authType = SFAuthType.AUTH_TYPE_SESSION;
        authMode = SFAuthMode.LoginAuth;
        useAuthType = true;
        authParams = new HashMap<>();
        authParams.put("svpn_session", loginSession);
        // Same three-way routing as the other starters: probe the server type if needed, else
        // select a line, else authenticate against the cached line URL.
        if (shouldSelectServer()) {
            SFLogN.info("SFMobileSecuritySDK","startSelectServer now");
            startSelectServer(url);
        } else {
            if (shouldSelectLine(url)) { // 选线
                SFLogN.info("SFMobileSecuritySDK","startSelectLine now");
                startSelectLine(url);
            } else { // 认证
                startAuthFlow();
            }
        }
    }

    @Override
    public void startThirdAuth(String inputUrl, Map<String, String> authParams) {
        // Uses a fixed login path and passes the caller's parameters unchanged.
        startPathAuth(inputUrl, "/por/login_dingtalk.csp", authParams, SFAuthMode.LoginAuth);
    }

    @Override
    public synchronized void unregisterLogoutListener(SFLogoutListener listener) {
        if (listener == null) {
            SFLogN.warn2("SFMobileSecuritySDK","listener is null","");
            return;
        }
        SFLogN.info("SFMobileSecuritySDK","unregisterLogoutListener called, litener " + listener);
        logoutListeners.remove(listener);
    }

    @Override
    public boolean updateConfig(String updateConfig) {
        SFLogN.info("SFMobileSecuritySDK","updateConfig called");
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","updateConfig called failed","internal sdk is not initialized");
            return false;
        }
        return securitySDK.getSandboxEntry().updateConfig(updateConfig);
    }

    @Override
    public boolean updatePolicy(String updatePolicy) {
        SFLogN.info("SFMobileSecuritySDK","updatePolicy called");
        if (securitySDK == null) {
            SFLogN.warn2("SFMobileSecuritySDK","updatePolicy called failed","internal sdk is not initialized");
            return false;
        }
        return securitySDK.getSandboxEntry().updatePolicy(updatePolicy);
    }

    @Override
    public void uploadLog(String logkey) {
        if (null == securitySDK) {
            SFLogN.warn2("SFMobileSecuritySDK","uploadLog called failed","internal sdk is not initialized");
            return;
        }
        securitySDK.uploadLog(logkey);
    }

    /**
     * Static pass-throughs that do not depend on initSDK or on the inner instance.
     */
    public static boolean isSpaSeedExist(String seedString) {
        SFLogN.info("SFMobileSecuritySDK", "isSpaSeedExist called, url: " + seedString);
        return SFSecuritySDK.isSpaSeedExist(seedString);
    }

    public static void setSpaConfig(String jsonStringConfig, SFSetSpaConfigListener listener) {
        SFLogN.info("SFMobileSecuritySDK", "setSpaConfig called");
        SFSecuritySDK.setSpaConfig(jsonStringConfig, listener);
    }

    /**
     * Keeps the current inner SDK when it exists and the type is unchanged. Otherwise it tears
     * down the old instance, clearing store and device-id caches and receivers on a type switch,
     * then builds a new one. The new instance is published to SFSecuritySDKFactory, initialized
     * with the saved mode, flags and extras, given the forwarders, and sent the cached settings.
     * Callers pass the type held before their change; passing the new type twice would skip the
     * rebuild.
     */
    synchronized void reinitSecuritySDK(final SFSDKType lastType, final SFSDKType currentType) {
        SFLogN.info("SFMobileSecuritySDK","init SecuritySDK lastType:" + lastType + ",currentType:" + currentType);
        if(securitySDK != null) {
            if(lastType == currentType) {
                SFLogN.info("SFMobileSecuritySDK","init SecuritySDK lastType and currentType are equal");
                return;
            } else {
                SFLogN.info("SFMobileSecuritySDK","init SecuritySDK lastType and currentType are not equal，destroy last inner sdk");

                // 切换SDK类型时清理缓存
                StoreInfoManager.getInstance().clearCache();
                DeviceIdCacheManager.getInstance().clearCache();
                SFCommonReceiverManager.getInstance().unregisterAllReceiver();
                destroySecuritySDK();
            }
        }

        SFLogN.info("SFMobileSecuritySDK", "mSdkMode: " + sdkMode + "  mSdkFlags: " + sdkFlags);
        securitySDK = new SFSecuritySDK();
        SFSecuritySDKFactory.getInstance().updateSecuritySDK(securitySDK);
        securitySDK.initSDK(appContext,currentType,sdkMode,sdkFlags,sdkExtras);
        registerSdkListeners();
        // Cached settings are replayed in order: options, then app and signature whitelists, then
        // the network whitelist; empty caches are skipped.
        if (!sdkOptions.isEmpty()) {
            for (Map.Entry<SFSDKOptions, String> entry : sdkOptions.entrySet()) {
                securitySDK.setOption(entry.getKey(), entry.getValue());
            }
        }
        if (whiteAppList != null || whiteSignatureList != null) {
            securitySDK.setWhiteAppList(whiteAppList, whiteSignatureList);
        }
        if (!TextUtils.isEmpty(networkWhitelist)) {
            securitySDK.setNetworkWhitelist(networkWhitelist);
        }
    }

    /**
     * The key is the SHA-256 hex of the session secret, passed through EncodingUtils.Garsadex_a.
     * An IOException is logged and the initial empty string is returned. Only the secret's
     * emptiness is logged, never its value.
     */
    private String getSessionSecret() {
        String sessionSecret = SessionSecret.getInstance().getSecret();
        SFLogN.info("SFMobileSecuritySDK", "sessionSecret isEmpty: " + TextUtils.isEmpty(sessionSecret));
        String sessionSecretKey = "";
        try {
            String rsaEncryptSecret = com.garsadex.sdk.sso.Garsadex_o.DigestUtils.sha256Hex(sessionSecret);
            sessionSecretKey = com.garsadex.sdk.sso.Garsadex_l.EncodingUtils.Garsadex_a(rsaEncryptSecret);
        } catch (IOException e) {
            SFLogN.error2("SFMobileSecuritySDK", "getSessionSecretKey failed", "", e);
        }
        return sessionSecretKey;
    }

    final void saveLastInputUrl(String lastInputUrl) {
        // Persisted under SP_LAST_SERVER_INPUT_URL and read back by getLastInputUrl for
        // shouldSelectServer.
        SPUtil.put("SP_LAST_SERVER_INPUT_URL", lastInputUrl);
    }

    /**
     * Line selection is skipped only when a line URL is cached and exactly equals the given URL.
     * After a type change or a failure that URL is null, so selection runs.
     */
    final synchronized boolean shouldSelectLine(String url) {
        if (!TextUtils.isEmpty(selectedLineUrl) && selectedLineUrl.equals(url)) {
            return false;
        } else {
            SFLogN.info("SFMobileSecuritySDK", "shouldSelectLine:" + url);
            return true;
        }
    }

    final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private synchronized boolean shouldSelectServer() {
        // 如果初始化sdk时指定了sdk的类型, 就不需要再选路了
        if (inputSdkType != SFSDKType.SDK_TYPE_UNKNOWN) {
            SFLogN.info("SFMobileSecuritySDK", "should not SelectServer, mInputSdkType is " + inputSdkType);
            return false;
        } else {
            String lastInputUrl = getLastInputUrl();
            if (sdkType != SFSDKType.SDK_TYPE_UNKNOWN && TextUtils.equals(inputUrl, lastInputUrl)) {
                // sdkType已确定且inputUrl和lastInputUrl相同的话就不需要选路了
                SFLogN.info("SFMobileSecuritySDK", "should not SelectServer, lastInputUrl equal currentInputUrl");
                return false;
            } else {
                SFLogN.info("SFMobileSecuritySDK", "shouldSelectServer called");
                return true;
            }
        }
    }

    /**
     * Attaches this wrapper's forwarders to a freshly built inner SDK; the online and launch
     * entries share one init-check forwarder.
     */
    private void registerSdkListeners() {
        securitySDK.registerLineResultListener(lineResultCallback);
        securitySDK.setAuthResultListener(authResultCallback);
        securitySDK.setLogoutListener(logoutCallback);
        securitySDK.setOnlineListener(onlineResultCallback);
        securitySDK.getLaunchEntry().setAppLaunchListener(appLaunchCallback);
        securitySDK.getTunnelEntry().setTunnelStateListener(tunnelStatusCallback);
        securitySDK.getTunnelEntry().setTunnelExitListener(tunnelExitCallback);
        securitySDK.getTunnelEntry().setTunnelControlListener(tunnelControlCallback);
        securitySDK.getOnlineEntry().setSFSdkInitCheckListener(sdkInitCheckCallback);
        securitySDK.getLaunchEntry().setSFSdkInitCheckListener(sdkInitCheckCallback);
        securitySDK.setUploadLogListener(uploadLogCallback);
    }

    /**
     * Removes the line forwarder and clears the auth, logout, online, launch, init-check and
     * upload listeners on the inner SDK about to be destroyed.
     */
    private void unregisterSdkListeners() {
        securitySDK.unRegisterLineResultListener(lineResultCallback);
        securitySDK.setAuthResultListener(null);
        securitySDK.setLogoutListener(null);
        securitySDK.setOnlineListener(null);
        securitySDK.getLaunchEntry().setAppLaunchListener(null);
        securitySDK.getOnlineEntry().setSFSdkInitCheckListener(null);
        securitySDK.setUploadLogListener(null);
    }

    /**
     * Order: detach the listeners, stop any server probe, then cancel and uninitialize the inner
     * SDK. Dropping the reference makes reinitSecuritySDK build a new instance. This needs a
     * non-null securitySDK, because unregisterSdkListeners dereferences it.
     */
    private void destroySecuritySDK() {
        unregisterSdkListeners();
        cancelServerSelector();
        if (securitySDK != null) {
            securitySDK.cancel();
            securitySDK.unInit();
            securitySDK = null;
        }
    }

    /**
     * Path-based variant: it stores authPath and clears useAuthType so that startAuthFlow sends
     * the path. An invalid URL is reported through dispatchAuthFailed, and the stored request is
     * left untouched.
     */
    private synchronized void startPathAuth(String inputUrl, String authPath, Map<String ,String> authParams, SFAuthMode mode) {
        String url = normalizeUrl(inputUrl);
        if (!isValidUrl(url)) {
            SFLogN.error2("SFMobileSecuritySDK","startPrimaryAuth failed", "invalid url");
            dispatchAuthFailed(new SFBaseMessage(2007, "接入地址格式有误", ""));
            return;
        }
        SFLogN.info("SFMobileSecuritySDK","startPrimaryAuth called, path:" + authPath);
        this.inputUrl = url;
        this.authPath = authPath;
        this.authParams = authParams;
        this.authMode = mode;
        useAuthType = false;
        if (shouldSelectServer()) {
            SFLogN.info("SFMobileSecuritySDK","startSelectServer now");
            startSelectServer(url);
        } else {
            if (shouldSelectLine(url)) { // 选线
                SFLogN.info("SFMobileSecuritySDK","startSelectLine now");
                startSelectLine(url);
            } else { // 认证
                startAuthFlow();
            }
        }
    }

    /**
     * Only one selector exists at a time; cancelAuth, destroySecuritySDK and startSelectServer all
     * go through here.
     */
    private void cancelServerSelector() {
        if (serverSelector != null) {
            serverSelector.cancel();
            serverSelector.destoryInstance();
            serverSelector = null;
        }
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            SFLogN.error2("SFMobileSecuritySDK", "invalid url format", "url is empty");
            return false;
        }
        String lowerUrl = url.toLowerCase();

        try {
            URL urlObj = new URL(lowerUrl);
            int port = urlObj.getPort();
            if (port != 0 && port <= 65535) {
                return true;
            } else {
                SFLogN.error2("SFMobileSecuritySDK", "invalid url port", "url: " + url);
                return false;
            }
        } catch (MalformedURLException e) {
            SFLogN.error2("SFMobileSecuritySDK", "invalid url format", "url: " + url);
            return false;
        }
    }

    /**
     * Returns null if the stored value is not a String.
     */
    private String getLastInputUrl() {
        Object lastInputUrl = SPUtil.get("SP_LAST_SERVER_INPUT_URL", "");
        return lastInputUrl instanceof String ? (String) lastInputUrl : null;
    }

    /**
     * Chooses the inner call from the fields saved by the last start*Auth. Session auth uses
     * inputUrl and the stored session; the other kinds use the line URL from line selection with
     * either authType or authPath. A built inner SDK is required.
     */
    final synchronized void startAuthFlow() {
        if (authType == SFAuthType.AUTH_TYPE_SESSION) {
            securitySDK.startSessionAuth(inputUrl, authParams.get("svpn_session"));
        } else {
            if (useAuthType) {
                securitySDK.getAuthEntry().startPrimaryAuth(selectedLineUrl, authType, authParams, authMode);
            } else {
                securitySDK.getAuthEntry().startPrimaryAuth(selectedLineUrl, authPath, authParams, authMode);
            }
        }
    }

    /**
     * The outcome arrives at LineResultListenerImpl, which stores the line URL and calls
     * startAuthFlow.
     */
    final synchronized void startSelectLine(String inputUrl) {
        SFLogN.info("SFMobileSecuritySDK", "startSelectLine called, inputUrl: " + inputUrl);
        securitySDK.getLineEntry().startSelectLine(inputUrl);
    }

    private String normalizeUrl(String url) {
        String urlTmp = "";
        if (!TextUtils.isEmpty(url)) {
            urlTmp = url.toLowerCase();
            if (!urlTmp.startsWith("https://") && !urlTmp.startsWith("http://")) {
                urlTmp = "https://" + urlTmp;
            }
        }
        return urlTmp;
    }

    /**
     * Any earlier probe is cancelled first. The result reaches ServerSelectCallback together with
     * the URL captured here.
     */
    private synchronized void startSelectServer(String inputUrl) {
        cancelServerSelector();
        serverSelector = SFServerSelector.create(inputUrl, new ServerSelectCallback(this, inputUrl));
        serverSelector.execute(15);
    }

    /**
     * Type-based variant: it stores authType and sets useAuthType. An invalid URL is reported
     * through dispatchAuthFailed, and the stored request is left untouched.
     */
    private synchronized void startTypedAuth(String inputUrl, SFAuthType type, Map<String ,String> authParams, SFAuthMode mode) {
        String url = normalizeUrl(inputUrl);
        if (!isValidUrl(url)) {
            SFLogN.error2("SFMobileSecuritySDK","startPrimaryAuth failed", "invalid url");
            dispatchAuthFailed(new SFBaseMessage(SFErrorCode.SF_ERROR_ADDRESS_FORMAT.value(), "接入地址格式有误", ""));
            return;
        }
        SFLogN.info("SFMobileSecuritySDK","startPrimaryAuth called, authType:" + type);
        this.inputUrl = url;
        this.authType = type;
        this.authParams = authParams;
        this.authMode = mode;
        useAuthType = true;
        if (shouldSelectServer()) {
            SFLogN.info("SFMobileSecuritySDK","startSelectServer now");
            startSelectServer(url);
        } else {
            if (shouldSelectLine(url)) { // 选线
                SFLogN.info("SFMobileSecuritySDK","startSelectLine now");
                startSelectLine(url);
            } else { // 认证
                startAuthFlow();
            }
        }
    }

    /**
     * Shared failure path for URL checks, server and line selection, auth and online failures. If
     * authHelper consumes the error, nothing else happens. Otherwise the app listener is called on
     * the main thread, and the remembered server type, saved URL and line are reset so that the
     * next attempt probes and selects again.
     */
    synchronized void dispatchAuthFailed(final SFBaseMessage errorMessage) {
        SFLogN.error2("SFMobileSecuritySDK", "dispatchAuthFailed called", "message: " + errorMessage);
        if (authHelper != null && authHelper.handlerAuthFailed(errorMessage)) {
            SFLogN.info("SFMobileSecuritySDK","dispatchAuthFailed rand is consumer");
            return;
        }
        if (authResultListener != null) {
            if (isMainThread()) {
                authResultListener.onAuthFailed(errorMessage);
            } else {
                mainHandler.post(new AuthFailedTask(this, errorMessage));
            }
        } else {
            SFLogN.fatal("AUTH_LOGOUT_FLOW",
                    "can not callback onAuthFailed",
                    "mAuthResultListener is null",
                    "app will not receive auth failed callback",
                    "check setAuthResultListener has been called and param is not null");
        }

        resetLastServerState();
    }

    private void resetLastServerState() {
        SFServerSelector.setLastServerType(SFSDKType.SDK_TYPE_UNKNOWN);
        saveLastInputUrl("");
        selectedLineUrl = null;
    }

    /**
     * Examples: 0x20400 gives SDP, 0x11000 gives VPN, and 0x30400 gives UNKNOWN.
     */
    private synchronized SFSDKType parseServerType(int sdkFlag) {
        SFSDKType serverType = SFSDKType.SDK_TYPE_UNKNOWN;
        // 0x20000: SDP类型, 0x10000: VPN类型
        if ((sdkFlag & 0x20000) != 0 && (sdkFlag & 0x10000) != 0) {
            // VPN类型和SDP类型同时被设置, 因此将inputServerType重置为SDK_TYPE_UNKNOWN
            SFLogN.info("SFMobileSecuritySDK", "The VPN and SDP types are set simultaneously, so inputServerType is reset to SDK_TYPE_UNKNOWN");
        } else if ((sdkFlag & 0x20000) != 0) {
            serverType = SFSDKType.SDK_TYPE_SDP;
        } else if ((sdkFlag & 0x10000) != 0) {
            serverType = SFSDKType.SDK_TYPE_VPN;
        }
        SFLogN.info("SFMobileSecuritySDK", "inputServerType is " + serverType);
        return serverType;
    }

    /**
     * Removes every whitespace run, not just those at the ends: "my host" becomes "myhost". Null
     * or empty input is returned as is.
     */
    private String removeWhitespace(String text) {
        return TextUtils.isEmpty(text) ? text : text.replaceAll("\\s+", "").trim();
    }

    private final static class InstanceHolder {
        private static final SFSecuritySDKWrapperImpl INSTANCE = new SFSecuritySDKWrapperImpl();
    }
}
