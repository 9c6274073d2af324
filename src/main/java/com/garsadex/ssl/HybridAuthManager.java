/*
 * Routes login, logout and tunnel requests to either an SDP SDK manager or a VPN manager. The
 * backend is chosen by a server type remembered per address from earlier successful logins or,
 * when the address is new, asked for asynchronously from the SDK's server selector. Both backends
 * report back through the private listener fields at the bottom. These save the address on
 * success, clear it on failure, and forward to one app-level LoginResultListener and
 * OnStatusChangedListener. A third-party login requested while a session is online or an SDP
 * logout is running is stored under the singleton's lock and resumed later, either by the logout
 * callback or by a 10-second timer. Whichever clears the pending flag first resumes it. init must
 * run before any other call, because it creates both managers and loads the saved address list.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.ssl.AuthManager.bean.AuthInfo;
import com.garsadex.ssl.AuthManager.bean.AuthParams;
import com.garsadex.ssl.AuthManager.bean.SDPAuthResultListener;
import com.garsadex.ssl.AuthManager.bean.ThirdAuthInfo;
import com.garsadex.ssl.AuthManager.factory.AuthManagerFactory;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;
import com.garsadex.ssl.AuthManager.utils.AuthUtils;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.LoginActivity;
import com.garsadex.ssl.miniconnect.services.KeepLiveService;
import com.garsadex.ssl.miniconnect.utils.MainHandler;
import com.garsadex.ssl.miniconnect.utils.SpUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 认证管理的实现类，统一调度 VPN 与 SDP 两个 manager
 */
public class HybridAuthManager implements IAuthManager {

    private static final String TAG = "HybridAuthManager";

    /**
     * Keys of the map handed to the SDP third-party login: the first holds the path produced by
     * convertSdpAuthType, the second the code string from the third-party provider.
     */
    private static final String AUTH_KEY_THIRD_AUTH_TYPE = "authType";
    private static final String AUTH_KEY_THIRD_AUTH_INFO = "code";

    /**
     * Mode passed to every VPN login call; nothing in this class changes it.
     */
    private IConstants.VPNMode mVpnMode = IConstants.VPNMode.L3VPN;

    Application mApplication;
    SFMobileSDPManager mSDPManager;

    private GarsadexAuthManager mVPNManager;

    OnStatusChangedListener mStatusChangeListener;

    LoginResultListener mLoginResultListener;

    /**
     * Fallback timer for a deferred third-party login; created only by startTimerForLogout and
     * cancelled and nulled by stopTimerForLogout.
     */
    private Timer mTimer;

    /**
     * Delay in milliseconds: 10 * 1000 = 10000, i.e. 10 seconds before the timer resumes a
     * deferred third-party login without waiting for the logout callback.
     */
    private static final int TIMER_TIMEOUT = 10 * 1000;

    /**
     * Preference key written false by the password path and true by the third-party path before
     * any backend call, and read back by isThirdPartyAuth, so the value persists across process
     * restarts.
     */
    private static final String KEY_IS_THIRD_PARTY_AUTH = "isThirdPartyAuth";

    /**
     * URL string of the latest login attempt, or the first saved entry after init; success saves
     * the server type under this key and failure removes it, so it must be set before the backend
     * is called.
     */
    String mAddress;

    /**
     * 保存输入的参数用来调用登陆参数
     */
    AuthParams mPasswordParams;
    /**
     * Pending third-party request; read and written only together with mNeedThirdAuth while
     * holding the singleton's monitor.
     */
    ThirdAuthInfo mThirdAutnInfo;

    /**
     * True while a third-party login waits for a logout; the timer task, the SDP logout listener
     * and the VPN status listener each test and clear it under the lock, so only the first of them
     * resumes the stored request.
     */
    boolean mNeedThirdAuth = false;

    // 认证成功过的服务器列表
    private ArrayList<AuthInfo> mLocalAuthInfos;

    // 服务器类型 sdp ; vpn
    SFSDKType mServerType = SFSDKType.SDK_TYPE_UNKNOWN;

    // 当前服务器类型
    SFSDKType mCurrentServerType = SFSDKType.SDK_TYPE_UNKNOWN;

    private HybridAuthManager() {
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches this class,
     * and class initialisation runs once, so concurrent first calls get the same object.
     */
    private static class SingletionInternalClassHolder {
        private static final HybridAuthManager instance = new HybridAuthManager();
    }

    public static HybridAuthManager getInstance() {
        return SingletionInternalClassHolder.instance;
    }

    /**
     * Must be called once before anything else; it wires this class's listeners into both
     * managers, so every backend result passes through the private listener fields below.
     */
    public void init(Application application) {
        mApplication = application;

        mSDPManager = AuthManagerFactory.getSDPServiceManager();
        mSDPManager.init(mApplication, mSDPAuthResultListener, mSDPLogoutListener, mGetSeverTypeListener);

        try {
            // If the VPN manager cannot be obtained the exception is only printed, leaving
            // mVPNManager null for later VPN calls.
            mVPNManager = AuthManagerFactory.getVpnServiceManager();
            mVPNManager.addStatusChangedListener(mVPNStatusListener);
            mVPNManager.setLoginResultListener(mVPNAuthResultListener);
        } catch (SFException e) {
            e.printStackTrace();
        }

        mLocalAuthInfos = AuthUtils.getAuthInfosFromJson(mApplication);
        // Ordering comes from AuthInfo's own compareTo; the entry that sorts first becomes the
        // default server for ticket auth and logout.
        Collections.sort(mLocalAuthInfos);

        // 将排序后的第一条记录作为默认值
        if (mLocalAuthInfos != null && mLocalAuthInfos.size() > 0) {
            AuthInfo info = mLocalAuthInfos.get(0);
            // Enum.valueOf throws IllegalArgumentException if the stored name is not an SFSDKType
            // constant.
            mServerType = SFSDKType.valueOf(info.getServerType());
            mAddress = info.getAddress();
            // Both types start equal, so a ticket login right after startup targets the remembered
            // backend.
            mCurrentServerType = mServerType;

            Log.info(TAG, "init adderss:" + mAddress + ", serverType:" + mServerType);
        }
    }

    /**
     * 添加 VPN 状态监听器
     */
    public void addStatusChangedListener(OnStatusChangedListener mStatusChangeListener) {
        // Single slot: a second call replaces the earlier listener rather than adding one.
        this.mStatusChangeListener = mStatusChangeListener;
    }

    /**
     * 设置登陆回调接口
     */
    public void setLoginResultListener(LoginResultListener mLoginResultListener) throws SFException {
        this.mLoginResultListener = mLoginResultListener;
    }

    /**
     * 认证的超时时间
     */
    public void setAuthConnectTimeOut(int timeOut) {
        // Only the VPN manager gets the timeout; SDP logins are not affected.
        mVPNManager.setAuthConnectTimeOut(timeOut);
    }

    /**
     * 下层函数调用
     */
    public boolean ticketAuthAvailable() {
        // Decided by mServerType, the type of the last successful login, not by the type of an
        // attempt in progress; with no saved login the type is unknown and the answer is false.
        Log.info(TAG, "ticketAuthAvailable serviceType:" + mServerType);

        if (mServerType == SFSDKType.SDK_TYPE_SDP) {
            return mSDPManager.supportTicketAuth();
        } else if (mServerType == SFSDKType.SDK_TYPE_VPN) {
            return mVPNManager.ticketAuthAvailable();
        }
        return false;
    }

    /**
     * ticket 鉴权
     */
    public boolean startTicketAuthLogin(Activity activity) throws SFException {
        // Returns the SDP result for SDP, but true for the VPN branch and even for the
        // unknown-type branch, which only logs.
        Log.info(TAG, "startTicketAuthLogin serviceType:" + mServerType);

        if (mServerType == SFSDKType.SDK_TYPE_SDP) {
            return mSDPManager.startTicketAuth();
        } else if (mServerType == SFSDKType.SDK_TYPE_VPN) {
            // the one listener slot may hold another screen's listener (AuthPresenter's)
            mVPNManager.setLoginResultListener(mVPNAuthResultListener);
            mVPNManager.startTicketAuthLogin(mApplication, activity, mVpnMode);
        } else {
            Log.error2(TAG, "startTicketAuthLogin error:" + mServerType, "service is error");
        }
        return true;
    }

    /**
     * 分析用户输入的ip 和 端口 根据本地记录的鉴权成功的地址，调用不同的账号密码鉴权 相同的地址使用相同的serviceType, 调用sdp 或者vpn 两个
     * SDK 的密码鉴权接口
     */
    public void startPasswordAuthLogin(Activity activity, URL address, String user, String pass) throws SFException {
        SpUtils.getInstance(activity).putBoolean(KEY_IS_THIRD_PARTY_AUTH, false);

        // 查找本地是否有分配好的serviceType, 进行登录鉴权，缺点是当认证网关后台地址修改时会出错
        SFSDKType serverTypeFromLocal = findServerTypeFromLocal(address.toString());
        Log.info(TAG, "startPasswordAuthLogin serverType from local:" + serverTypeFromLocal);
        if (serverTypeFromLocal != SFSDKType.SDK_TYPE_UNKNOWN) {
            mCurrentServerType = serverTypeFromLocal;
            startPassWordAuth(activity, address, user, pass);
        } else {
            // Unknown address: the parameters are kept in a field because the server type arrives
            // later in mGetSeverTypeListener, which needs them to continue the login.
            mPasswordParams = new AuthParams();
            // 1: 账号密码认证
            mPasswordParams.setAuthNamePassInfo(activity, address, user, pass, 1);
            getServerTypeFromSDK(mPasswordParams);
        }
    }

    private void getServerTypeFromSDK(AuthParams params) {
        Log.info(TAG, "getServiceTypeFromSDK start");

        // Asynchronous; the answer is delivered to mGetSeverTypeListener, registered with the SDP
        // manager in init.
        mSDPManager.getServerType(params.url.toString());
    }

    /**
     * Posts to the main thread, so it can be called from the selector callback thread. authMode 1
     * resumes a password login and 2 a third-party login. An SFException is only logged, so the
     * caller receives no failure callback in that case.
     */
    final void continueAuth(final AuthParams params) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.info(TAG, "continueAuth url:" + params.url.toString() + ", authMode:" + params.authMode);

                    if (params.authMode == 1) {
                        startPassWordAuth(params.activity, params.url, params.userName, params.userPassword);
                    } else if (params.authMode == 2) {
                        startThirdPartyAuth(params.activity, params.url, params.authType, params.authInfo);
                    } else {
                        Log.error2(TAG, "continueAuth fail", "authType is error:" + params.toString());
                    }

                } catch (SFException e) {
                    Log.error2(TAG, "continueAuth fail", "sdk exception", e);
                }
            }
        });
    }

    /**
     * Logs out whichever backend last succeeded (mServerType); the result arrives through
     * mSDPLogoutListener or mVPNStatusListener.
     */
    public void HybridLogout() {
        Log.info(TAG, "HybridLogout serviceType:" + mServerType);

        if (mServerType == SFSDKType.SDK_TYPE_SDP) {
            mSDPManager.sdpLogout();

        } else if (mServerType == SFSDKType.SDK_TYPE_VPN) {
            mVPNManager.vpnLogout();
        } else {
            Log.error2(TAG, "HybridLogout error", "serviceType is error");
        }
    }

    final void saveAuthInfoToLocal(String address, SFSDKType serverType) {
        // The list is replaced by what AuthUtils returns, keeping the in-memory copy and the
        // stored copy in step.
        mLocalAuthInfos = AuthUtils.saveAuthInfosToLocal(mApplication, mLocalAuthInfos, address, serverType);
    }

    /**
     * Dispatches on mCurrentServerType, which the caller or the selector callback must set first.
     */
    final void startPassWordAuth(Activity activity, URL address, String user, String pass) throws SFException {
        Log.info(TAG, "startPassWordAuth url:" + address.toString() + ", currentServiceType:" + mCurrentServerType);

        // 所有的登陆都走当前的地址
        mAddress = address.toString();

        if (mCurrentServerType == SFSDKType.SDK_TYPE_SDP) {
            mSDPManager.startPasswordAuth(address.toString(), user, pass);
        } else if (mCurrentServerType == SFSDKType.SDK_TYPE_VPN) {
            // the one listener slot may hold another screen's listener (AuthPresenter's)
            mVPNManager.setLoginResultListener(mVPNAuthResultListener);
            mVPNManager.startPasswordAuthLogin(mApplication, activity, mVpnMode, address, user, pass);
        } else {
            Log.error2(TAG, "startPassWordAuth error", "service is error");
        }
    }

    /**
     * Linear scan returning the type of the first entry whose non-empty address equals the
     * argument; entries with empty addresses are logged and skipped, and a null or empty list
     * gives SDK_TYPE_UNKNOWN.
     */
    private SFSDKType findServerTypeFromLocal(String address) {
        String targetAddress = address;

        if (mLocalAuthInfos != null && mLocalAuthInfos.size() > 0) {
            for (int i = 0; i < mLocalAuthInfos.size(); i++) {
                AuthInfo info = mLocalAuthInfos.get(i);

                String addressString = info.getAddress();
                if (TextUtils.isEmpty(addressString)) {
                    SFLogN.warn2(TAG, "findServerTypeFromLocal maybe error",
                            "address is empty， authInfo：" + info.toString());
                } else if (addressString.equals(targetAddress)) {
                    return SFSDKType.valueOf(info.getServerType());
                }
            }
        }

        return SFSDKType.SDK_TYPE_UNKNOWN;
    }

    private void startTimerForLogout() {

        Log.info(TAG, "startTimerForLogout called");

        // Cancelling any earlier timer first keeps at most one fallback task scheduled.
        stopTimerForLogout();

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                ThirdAuthInfo info;

                // 取值一定要加锁
                synchronized (HybridAuthManager.getInstance()) {
                    // The logout listener already cleared the flag and resumed the login, so the
                    // timer does nothing.
                    if (!mNeedThirdAuth) {
                        return;
                    }
                    mNeedThirdAuth = false;
                    info = mThirdAutnInfo;
                }

                // TimerTask runs on the Timer's own background thread; the login is resumed on the
                // main thread like the other resumption paths.
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.warn2(TAG, "continue start third auth", "timer 10s over");
                        try {
                            // thirdPartyAuth repeats the server-type lookup, because the type may
                            // have been learned while waiting.
                            thirdPartyAuth(info.getActivity(), info.getVpnAddress(), info.getAuthType(),
                                    info.getAuthInfo());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, TIMER_TIMEOUT);
    }

    final void stopTimerForLogout() {
        if (mTimer != null) {
            Log.info(TAG, "stopTimerForLogout called");

            // Timer.cancel discards tasks that have not started; a task already running still
            // checks the flag under the lock, which stops a double resume.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 第三方认证
     */
    public void startThirdPartyAuthLogin(Activity activity, URL address, String authTypeString, String thirdString)
            throws SFException {
        SpUtils.getInstance(activity).putBoolean(KEY_IS_THIRD_PARTY_AUTH, true);

        // Case 1: an SDP logout is already in progress, so the request is stored and the timer is
        // armed in case the logout callback never arrives.
        if (isSDPServer()
                && mSDPManager.getAuthStatus() == SFAuthStatus.AuthStatusLogouting) {

            synchronized (HybridAuthManager.getInstance()) {
                mNeedThirdAuth = true;
                mThirdAutnInfo = new ThirdAuthInfo(activity, address, authTypeString, thirdString);
                startTimerForLogout();
            }

            Log.warn2(TAG, "startThirdPartyAuthLogin should wait for logout", "sdp sever is being logged out");
        } else if (isDoLogout(address.toString())) {
            synchronized (HybridAuthManager.getInstance()) {
                mNeedThirdAuth = true;
                mThirdAutnInfo = new ThirdAuthInfo(activity, address, authTypeString, thirdString);
            }
            HybridLogout();
        } else {
            // Case 3: nothing to wait for, so the login proceeds at once.
            thirdPartyAuth(activity, address, authTypeString, thirdString);
        }
    }

    /**
     * Same two-way choice as the password path: a known address goes straight to
     * startThirdPartyAuth, and an unknown one is resolved through the selector with authMode 2,
     * reusing the mPasswordParams field.
     */
    final void thirdPartyAuth(Activity activity, URL address, String authTypeString, String thirdString)
            throws SFException {
        SFSDKType serverTypeFromLocal = findServerTypeFromLocal(address.toString());
        Log.info(TAG, "startThirdPartyAuthLogin serverType from local:" + serverTypeFromLocal);
        if (serverTypeFromLocal != SFSDKType.SDK_TYPE_UNKNOWN) {
            mCurrentServerType = serverTypeFromLocal;
            startThirdPartyAuth(activity, address, authTypeString, thirdString);
        } else {
            mPasswordParams = new AuthParams();
            // 2: 第三方认证
            mPasswordParams.setAuthThirdInfo(activity, address, authTypeString, thirdString, 2);
            getServerTypeFromSDK(mPasswordParams);
        }
    }

    final void startThirdPartyAuth(Activity activity, URL address, String authTypeString, String thirdString)
            throws SFException {
        Log.info(TAG, "startThirdPartyAuth url:" + address.toString() + ", currentServiceType:" + mCurrentServerType);

        // 所有的登陆都走当前的地址
        mAddress = address.toString();

        // SDP expects a map of type path and code rather than separate arguments.
        if (mCurrentServerType == SFSDKType.SDK_TYPE_SDP) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(AUTH_KEY_THIRD_AUTH_TYPE, convertSdpAuthType(authTypeString));
            hashMap.put(AUTH_KEY_THIRD_AUTH_INFO, thirdString);

            mSDPManager.startThirdAuth(address.toString(), hashMap);
        } else if (mCurrentServerType == SFSDKType.SDK_TYPE_VPN) {
            // the one listener slot may hold another screen's listener (AuthPresenter's)
            mVPNManager.setLoginResultListener(mVPNAuthResultListener);
            mVPNManager.startThirdPartyAuthLogin(mApplication, activity, mVpnMode, address, authTypeString, thirdString);
        } else {
            Log.error2(TAG, "startThirdPartyAuth error", "service is error");
        }
    }

    /**
     * Maps the VPN-style type name to the SDP auth path: "AUTH_DING" gives "auth/dingtalk",
     * "AUTH_WX" and "AUTH_ZW_WX" give "auth/qywechat", and any other value falls to
     * "auth/govDingtalk". A null argument throws NullPointerException, as a switch on a String
     * does.
     */
    private String convertSdpAuthType(String authTypeString) {
        String result;
        switch (authTypeString) {
            case "AUTH_DING":
                result = "auth/dingtalk";
                break;
            case "AUTH_WX":
            case "AUTH_ZW_WX":
                result = "auth/qywechat";
                break;
            default:
                result = "auth/govDingtalk";
                break;
        }
        SFLogN.info(TAG, "convertSdpAuthType authType: " + authTypeString + ", result: " + result);
        return result;
    }

    /**
     * True only when the last-used backend reports a live session: SDP AuthStatusAuthOk or VPN
     * VPNONLINE; an unknown type gives false.
     */
    private boolean isDoLogout(String address) {
        Log.info(TAG, "isDoLogout serviceType is :" + mServerType);

        if (mServerType == SFSDKType.SDK_TYPE_UNKNOWN) {
            return false;
        } else if (mServerType == SFSDKType.SDK_TYPE_SDP) {
            SFAuthStatus status = mSDPManager.getAuthStatus();
            Log.info(TAG, "isDoLogout authStatus is :" + status);
            return status == SFAuthStatus.AuthStatusAuthOk;
        } else if (mServerType == SFSDKType.SDK_TYPE_VPN) {
            return mVPNManager.queryStatus() == IConstants.VPNStatus.VPNONLINE;
        } else {
            Log.info(TAG, "isDoLogout mServerType is  :" + mServerType);
        }

        return false;
    }

    public boolean isSDPServer() {
        return mServerType == SFSDKType.SDK_TYPE_SDP;
    }

    final void clearAuthInfo() {
        // Removes the entry for mAddress, the address of the attempt that just failed.
        mLocalAuthInfos = AuthUtils.clearAuthInfoToLocal(mApplication, mLocalAuthInfos, mAddress);
    }

    /**
     * SDP results: success promotes the attempt's type to mServerType and saves the address, and
     * failure removes it. Both post to the main thread because the SDK may call from another
     * thread.
     */
    private SDPAuthResultListener mSDPAuthResultListener = new SDPAuthResultListener() {
        @Override
        public void onAuthSuccess(SFBaseMessage mMessage) {
            Log.info(TAG, "SDP auth success:" + mMessage.mServerInfo);

            mServerType = mCurrentServerType;
            saveAuthInfoToLocal(mAddress, mServerType);

            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mLoginResultListener != null) {
                        mLoginResultListener.onLoginSuccess();
                    }
                }
            });
        }

        @Override
        public void onAuthFailed(SFBaseMessage mErrorMessage) {
            Log.info(TAG, "SDP auth failed:" + mErrorMessage);

            clearAuthInfo();

            // A failed attempt that still leaves an authenticated SDP session is logged out, so
            // later logins start clean.
            if (mSDPManager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
                mSDPManager.sdpLogout();
            }

            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mLoginResultListener != null) {
                        mLoginResultListener.onLoginFailed(ErrorCode.SFSDP_ERROR_AUTH_FAILED,
                                mErrorMessage.mErrStr, mErrorMessage.mServerInfo);
                    }
                }
            });
        }

        @Override
        public void onAuthProgress(SFAuthType mAuthType, SFBaseMessage mMessage) {
            // Any secondary step from SDP is reported as a failure with SFSDP_ERROR_SUPPORTSECOND.
            Log.info(TAG, "SDP auth onAuthProgress is not support:" + mMessage.mServerInfo);

            // 二次认证，每次都是第一次认证，不需要第二次认证，认为这种种情况为错误，需要特殊处理
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mLoginResultListener != null) {
                        mLoginResultListener.onLoginFailed(ErrorCode.SFSDP_ERROR_SUPPORTSECOND,
                                mApplication.getResources().getString(R.string.sdp_not_support_second_auth),
                                mMessage.mServerInfo);
                    }
                }
            });
        }
    };

    /**
     * VPN results are forwarded directly on the calling thread, unlike the SDP listener, which
     * posts to the main thread.
     */
    private LoginResultListener mVPNAuthResultListener = new LoginResultListener() {
        @Override
        public void onLoginFailed(final ErrorCode vpnErrorCode, final String errorStr, final String authMessage) {
            Log.info(TAG, "VPN auth failed:" + vpnErrorCode.toString() + ", errorStr:" + errorStr
                    + ", authMessage:" + authMessage);

            clearAuthInfo();

            if (mLoginResultListener != null) {
                mLoginResultListener.onLoginFailed(vpnErrorCode, errorStr, authMessage);
            }
        }

        @Override
        public void onLoginProcess(int nextAuthId, BaseMessage mBaseMessage) {
            Log.info(TAG, "VPN auth onLoginProcess:" + ", nextAuthType:" + nextAuthId);

            if (mLoginResultListener != null) {
                mLoginResultListener.onLoginProcess(nextAuthId, mBaseMessage);
            }
        }

        @Override
        public void onLoginSuccess() {
            Log.info(TAG, "VPN auth success");

            mServerType = mCurrentServerType;
            saveAuthInfoToLocal(mAddress, mServerType);

            if (mLoginResultListener != null) {
                mLoginResultListener.onLoginSuccess();
            }
        }

        @Override
        public void onUpdateLoginProgressInfo(LoginProgress loginProgress) {
            Log.info(TAG, "VPN auth onUpdateLoginProgressInfo:" + loginProgress.toString());

            if (mLoginResultListener != null) {
                mLoginResultListener.onUpdateLoginProgressInfo(loginProgress);
            }
        }
    };

    /**
     * Runs after an SDP logout: either resumes a stored third-party login or reports the logout to
     * the app.
     */
    private SFLogoutListener mSDPLogoutListener = new SFLogoutListener() {
        @Override
        public void onLogout(SFLogoutType SFLogoutType, SFBaseMessage baseMessage) {
            Log.info(TAG, "SDP logout status:" + baseMessage.mErrStr + ", LogoutType:" + SFLogoutType);

            // 获取当前是否需要进行三方认证
            boolean isThirdAuth;
            ThirdAuthInfo info = null;
            synchronized (HybridAuthManager.getInstance()) {
                if (mNeedThirdAuth) {
                    isThirdAuth = mNeedThirdAuth;
                    mNeedThirdAuth = false;
                    info = mThirdAutnInfo;
                    // The timer is cancelled here because the logout arrived first; otherwise it
                    // could fire later and find the flag cleared anyway.
                    stopTimerForLogout();
                    // 发起三方认证
                } else {
                    isThirdAuth = false;
                }
            }
            if (isThirdAuth) {
                final ThirdAuthInfo finalInfo = info;
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Log.info(TAG, "is third auth SDP logout success, start third auth");
                        try {
                            thirdPartyAuth(finalInfo.getActivity(), finalInfo.getVpnAddress(), finalInfo.getAuthType(),
                                    finalInfo.getAuthInfo());
                        } catch (SFException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.info(TAG, "SDP logout no need auth third");
                // 保持同一状态管理
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mStatusChangeListener != null) {
                            StatusChangedReason reason = new StatusChangedReason();
                            reason.reasonCode = ReasonCode.STATUS_USER_LOGOUT;
                            reason.reasonDes = "";

                            mStatusChangeListener.onStatusCallback(IConstants.VPNStatus.VPNOFFLINE, reason);
                        }
                    }
                });
            }
        }
    };

    /**
     * Only STATUS_USER_LOGOUT can resume a pending third-party login; every other VPN status is
     * forwarded unchanged. This path does not cancel the timer.
     */
    private OnStatusChangedListener mVPNStatusListener = new OnStatusChangedListener() {
        @Override
        public void onStatusCallback(final IConstants.VPNStatus VPNStatus, StatusChangedReason statusChangedReason) {
            Log.info(TAG, "StatusChangedReason status:" + statusChangedReason.getReasonCode());

            if (statusChangedReason.getReasonCode() == ReasonCode.STATUS_USER_LOGOUT) {
                // 获取当前是否需要进行三方认证
                boolean isThirdAuth = false;
                ThirdAuthInfo info = null;
                synchronized (HybridAuthManager.getInstance()) {
                    if (mNeedThirdAuth) {
                        isThirdAuth = mNeedThirdAuth;
                        mNeedThirdAuth = false;
                        info = mThirdAutnInfo;
                        // 发起三方认证
                    }
                }

                if (isThirdAuth) {
                    final ThirdAuthInfo finalInfo = info;
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Log.info(TAG, "is third auth VPN logout success, start third auth");
                            try {
                                thirdPartyAuth(finalInfo.getActivity(), finalInfo.getVpnAddress(),
                                        finalInfo.getAuthType(), finalInfo.getAuthInfo());
                            } catch (SFException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The offline status is not forwarded when a login is being resumed, so the
                    // app does not see a logout in the middle of switching accounts.
                    return;
                }
            }

            Log.info(TAG, "VPN logout no need auth third");

            // 保持同一状态管理
            if (mStatusChangeListener != null) {
                mStatusChangeListener.onStatusCallback(VPNStatus, statusChangedReason);
            }
        }
    };

    /**
     * Answer to getServerTypeFromSDK; continues the saved attempt or reports
     * SFSDP_ERROR_SELECTLINE.
     */
    private SFServerSelector.Callback mGetSeverTypeListener = new SFServerSelector.Callback() {
        @Override
        public void onResult(final SFBaseMessage baseMessage, final ServerInfo serverInfo) {
            synchronized (HybridAuthManager.this) {
                // Fails when no saved parameters exist, when no server info came back, or when the
                // selector could not classify the server.
                if (mPasswordParams == null || serverInfo == null
                        || serverInfo.type == SFSDKType.SDK_TYPE_UNKNOWN) {
                    SFLogN.error2(TAG, "start SelectServer failed", baseMessage.toString());

                    if (mSDPManager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
                        mSDPManager.sdpLogout();
                    }

                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {

                            SFLogN.info(TAG, "getServiceTypeFromSDK serviceType error");

                            if (mLoginResultListener != null) {
                                mLoginResultListener.onLoginFailed(ErrorCode.SFSDP_ERROR_SELECTLINE,
                                        baseMessage.mErrStr, baseMessage.mServerInfo);
                            }
                        }
                    });
                } else {
                    Log.info(TAG, "getServiceTypeFromSDK callBack serviceType: " + serverInfo.type);

                    // Only the attempt's type is set here; mServerType changes only once the login
                    // succeeds.
                    mCurrentServerType = serverInfo.type;

                    continueAuth(mPasswordParams);
                }
            }
        }
    };

    public void onActivityResult(int requestCode, int resultCode) {
        // Passed only to the VPN manager; SDP logins do not use activity results here.
        mVPNManager.onActivityResult(requestCode, resultCode);
    }

    /**
     * This method and the other challenge answers below go only to the VPN manager, matching the
     * VPN onLoginProcess steps; SDP secondary steps are rejected earlier.
     */
    public void doPasswordAuth(String password, String rePassword) throws SFException {
        mVPNManager.doPasswordAuth(password, rePassword);
    }

    public void doSMSAuth(String smsCode) throws SFException {
        mVPNManager.doSMSAuth(smsCode);
    }

    public void doRadiusAuth(String radiusStateString) throws SFException {
        mVPNManager.doRadiusAuth(radiusStateString);
    }

    public void doTokenAuth(String tokenCode) throws SFException {
        mVPNManager.doTokenAuth(tokenCode);
    }

    public void doRandCodeAuth(String randCode) throws SFException {
        mVPNManager.doRandCodeAuth(randCode);
    }

    public void doRenewPasswordAuth(String newPassword) throws SFException {
        mVPNManager.doRenewPasswordAuth(newPassword);
    }

    public SmsMessage reacquireSmsCode() {
        return mVPNManager.reacquireSmsCode();
    }

    public void setRandCodeListener(LoginActivity loginActivity) throws SFException {
        mVPNManager.setRandCodeListener(loginActivity);
    }

    public void reacquireRandCode() {
        mVPNManager.reacquireRandCode();
    }

    /**
     * The SDP tunnel belongs to the SDK; any other type, unknown included, starts KeepLiveService
     * instead.
     */
    public void startTunnel() {
        if (isSDPServer()) {
            SFUemSDK.getInstance().getSFTunnel().startTunnel();
        } else {
            Intent intent = new Intent(MiniConnectApplication.getContext(), KeepLiveService.class);
            MiniConnectApplication.getContext().startService(intent);
        }
    }

    public void stopTunnel() {
        if (isSDPServer()) {
            SFUemSDK.getInstance().getSFTunnel().stopTunnel();
        } else {
            Intent intent = new Intent(MiniConnectApplication.getContext(), KeepLiveService.class);
            MiniConnectApplication.getContext().stopService(intent);
        }
    }

    public void registerTunnelStatusListener(SFTunnelStatusListener listener) {
        // Tunnel listeners exist only for SDP; for other types, or a null listener, the call is
        // ignored.
        if (isSDPServer() && listener != null) {
            SFUemSDK.getInstance().getSFTunnel().registerTunnelStatusListener(listener);
        }
    }

    public void unRegisterTunnelStatusListener(SFTunnelStatusListener listener) {
        if (isSDPServer() && listener != null) {
            SFUemSDK.getInstance().getSFTunnel().unRegisterTunnelStatusListener(listener);
        }
    }

    public boolean isThirdPartyAuth() {
        // Reads the persisted preference, so the answer reflects the last login path started, even
        // in an earlier process.
        boolean isThirdAuth = SpUtils.getInstance(mApplication).getBoolean(KEY_IS_THIRD_PARTY_AUTH, false);
        Log.info(TAG, "isThirdPartyAuth called result: " + isThirdAuth);
        return isThirdAuth;
    }

    /**
     * This may be the type chosen for an attempt that has not succeeded yet, unlike mServerType,
     * which most methods here use.
     */
    public SFSDKType getCurrentServerType() {
        return mCurrentServerType;
    }
}
