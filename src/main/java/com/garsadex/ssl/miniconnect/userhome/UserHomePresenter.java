/*
 * Parses an incoming view intent whose host names one of four external callers and pulls a server
 * address and credential from its query, decrypting them for the "sfoperation" host. It then
 * starts a third-party login through HybridAuthManager. Progress, failure and success callbacks
 * from the SDK are forwarded to the View. On an SDP server, success is withheld until a background
 * task sees the tunnel online or gives up after 100 tries. The static auth type and source scheme
 * chosen during parsing decide how goBackToThirdPartyWork returns the result, so
 * responseRemoteAction has to run first.
 */
package com.garsadex.ssl.miniconnect.userhome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.l3vpn.service.DTGarsadexTunnelSocket;
import com.garsadex.ssl.l3vpn.service.IVpnStatusChangedListener;
import com.garsadex.ssl.l3vpn.service.L3vpnController;
import com.garsadex.ssl.l3vpn.service.LoginState;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.SecurityUtils;
import com.garsadex.ssl.miniconnect.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserHomePresenter implements android.os.Handler.Callback,
        SFTunnelStatusListener, LoginResultListener, IVpnStatusChangedListener,
        UserHomeContract.Presenter {
    /**
     * 开启T7隧道成功
     */
    private static final int SUCCESS_CODE = 0;
    /**
     * 前置来源的Scheme
     */
    private static String mSourceScheme;
    /**
     * Prefix for every log line this class writes.
     */
    private static final String TAG = UserHomePresenter.class.getCanonicalName();
    /**
     * 当前临时保存认证的类别
     */
    private String mAuthType;
    /**
     * 当前临时保存的认证地址
     */
    private String mAddress;
    /**
     * 当前临时保存的认证信息
     */
    private String mAuthInfo;
    /**
     * 当前临时保存的认证类别
     */
    private static int mCurrentAuthType;
    /**
     * vpn服务链接超时时间
     */
    private final int MAX_CONNECTING_TIMEOUT = 10000;

    /**
     * 消息定时器标识
     */
    private final int MSG_TIMER = 0;

    /**
     * Last status read in updateState; it is only used in log output.
     */
    private VpnStatus mStatus = VpnStatus.VPN_STATUS_NONE;

    /**
     * connecting timer
     */
    private volatile boolean mIsConnecting = false;

    /**
     * 当前服务状态
     */
    private final VpnServiceManager mVpnServiceManager;

    /**
     * 检测隧道是否在线的最大重试次数
     */
    private static final int DETECT_TUNNEL_MAX_COUNT = 100;

    /**
     * 检测隧道是否在线的重试延时
     */
    private static final int DETECT_TUNNEL_DEFAULT_DELAY_MILLIS = 100;

    /**
     * 认证线程池
     */
    public static final ExecutorService VPN_AUTH_TASK_EXECUTOR = Executors
            .newSingleThreadExecutor();

    /**
     * Static, so it is shared by every presenter and every tunnel-detection run; it is reset only
     * when detection ends.
     */
    private static int mCurrentDetectTunnelCount = 0;
    /**
     * View层实例
     */
    private final UserHomeContract.View mUserView;
    /**
     * SDK相关方法入口
     */
    private HybridAuthManager mSFAuthManager;
    /**
     * Built with this class as its callback, so MSG_TIMER lands in handleMessage on the looper of
     * the thread that constructed the presenter.
     */
    private Handler mhander;
    /**
     * Used for string resources, preferences and toasts.
     */
    private Context mContext;
    /**
     * Its intent is read and cleared by the parsing methods, and it is the context used to start
     * login and the return activity.
     */
    private android.app.Activity mActivity;

    /**
     * UserHomePresenter
     *
     * @param view
     * @param vpnServiceManager
     * @param sfAuthManager
     * @param mainActivity
     * @param context
     */
    public UserHomePresenter(UserHomeContract.View view,
                             VpnServiceManager vpnServiceManager,
                             HybridAuthManager sfAuthManager,
                             Context context,
                             android.app.Activity mainActivity) {
        mVpnServiceManager = vpnServiceManager;
        mSFAuthManager = sfAuthManager;
        mUserView = view;
        mContext = context;
        mActivity = mainActivity;
        mhander = new android.os.Handler(this);
        // stop() undoes this registration, so each constructed presenter needs a matching stop().
        mVpnServiceManager.registerListener(this);
        try {
            // A failure here is only logged, so login results would then never reach this
            // presenter.
            mSFAuthManager.setLoginResultListener(this);
        } catch (SFException e) {
            Log.info(TAG, e.getMessage());
        }
        // Applied before any login starts; the unit is whatever the SDK defines.
        mSFAuthManager.setAuthConnectTimeOut(15);
    }

    /**
     * 处理vpn状态定时器回调
     *
     * @param msg
     * @return
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The reconnect timeout fired without a connected status, so the flag is cleared and
            // the real service status is shown in place of "reconnecting".
            case MSG_TIMER:
                Log.info(TAG, "handleMessage  timeout", mStatus);
                mIsConnecting = false;
                updateState();
                break;
            default:
                break;
        }
        // Returning false also lets the Handler run its own handleMessage.
        return false;
    }

    /**
     * 更新当前服务状态
     */
    @Override
    public void updateState() {
        // Asks the service manager directly rather than relying on the last callback, so the view
        // matches the service even after suppressed updates.
        VpnStatus state = mVpnServiceManager.getVpnStatus();
        mStatus = state;
        Log.info(TAG, "mStatus:" + mStatus);
        mUserView.showConnectStatus(state);
    }

    /**
     * 重连
     */
    @Override
    public void reconnect() {
        // Only one reconnect runs at a time; a second tap just shows a wait message.
        if (mIsConnecting) {
            mUserView.showMessage(R.string.connecting_wait);
        } else if (mSFAuthManager != null
                && mSFAuthManager.getCurrentServerType() == SFSDKType.SDK_TYPE_VPN) {
            // The flag holds back non-connected status callbacks until a connected status or the
            // 10-second timer clears it.
            mIsConnecting = true;
            // Removing any pending timer first means a later reconnect always gets a full 10
            // seconds.
            mhander.removeMessages(MSG_TIMER);
            mhander.sendEmptyMessageDelayed(MSG_TIMER, MAX_CONNECTING_TIMEOUT);
            mUserView.showConnectStatus(VpnStatus.VPN_STATUS_RECONNECTING);
            // 1为TCP模式
            if (GarsadexAuthManager.getInstance().getVpnMode() == 1) {
                // The flag and timer stay set here, so the view keeps showing "reconnecting" until
                // the timer fires updateState.
                Log.warn(TAG, "reconnect failed.not support tcp mode.");
                return;
            }
            // Going offline and then online makes the controller bring the service back up.
            L3vpnController.getInstance()
                    .updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
            L3vpnController.getInstance()
                    .updateVpnServiceState(LoginState.LOGIN_STATE_ONLINE);
        }
    }

    /**
     * ViewModel回收
     */
    @Override
    public void stop() {
        // After this the presenter no longer gets VPN status callbacks.
        mVpnServiceManager.unregisterListener(this);
    }

    /**
     * 监听VPN服务上下线
     *
     * @param status
     * @param reason
     */
    @Override
    public void onVpnStatusChanged(VpnStatus status, int reason) {
        Log.info(TAG, "mStatus = %d", status.intValue());
        Log.info(TAG, "mStatus" + mIsConnecting);
        // Connected ends any reconnect in progress: the flag and timer are cleared so a late
        // timeout cannot overwrite the status.
        if (status == VpnStatus.VPN_STATUS_CONNECTED) {
            mIsConnecting = false;
            mhander.removeMessages(MSG_TIMER);
            mUserView.showConnectStatus(status);
            return;
        }
        // During a reconnect, intermediate states such as disconnected are dropped so the
        // "reconnecting" display is not replaced.
        if (mIsConnecting) {
            return;
        }
        mUserView.showConnectStatus(status);
    }

    /**
     * 注销
     */
    @Override
    public void logout() {
        Common.vpnLogout();
    }

    /**
     * 三方应用认证地址解析（核心逻辑）
     */
    @Override
    public void responseRemoteAction() {
        // Reads the link the activity was started or resumed with; the data is cleared at the end,
        // so a second call on the same intent stops at the null check.
        Intent intent = mActivity.getIntent();
        Uri url = intent.getData();
        if (null == url) {
            Log.error(TAG, "getData failed url is null");
            return;
        }

        String host = intent.getData().getHost();
        if (null == host) {
            Log.error(TAG, "getData failed host is null");
            // A missing host is reported to the view as a failure, whereas a missing link is only
            // logged.
            onLoginFailed(ErrorCode.HOST_ERROR, "", "");
            return;
        }
        // The host picks a numeric caller code (0 to 3) used by goBackToThirdPartyWork, and the
        // auth type string passed to the SDK.
        switch (host) {
            case "sslvpnclient":
                mCurrentAuthType = 0;
                mAuthType = "AUTH_DING";
                break;
            case "wxwork":
                mCurrentAuthType = 1;
                mAuthType = "AUTH_WX";
                break;
            case "wxworklocal":
                mCurrentAuthType = 2;
                mAuthType = "AUTH_ZW_WX";
                break;
            // For this host the auth type is not fixed but comes encrypted in the "type" query
            // parameter.
            case "sfoperation":
                String type = "";
                try {
                    type = SecurityUtils
                            .decryptBase64AES(url.getQueryParameter("type"));
                } catch (Exception e) {
                    Log.error(TAG, "URLDecode UrlScheme Type failed!", e);
                }
                // An empty or undecryptable type ends parsing without a view callback, and the
                // intent data is left in place.
                if (TextUtils.isEmpty(type)) {
                    Log.error(TAG,
                            "get Data ThirdParty Type failed,type is null or empty");
                    return;
                }
                Log.info(TAG, "get Data ThirdParty is %s", type);
                mCurrentAuthType = 3;
                mAuthType = type;
                break;
            // Unknown hosts keep whatever type and code an earlier link set, and still go on to
            // address parsing through the default branch.
            default:
                break;
        }
        // the login starts unless the parameters already gave the result
        if (makeAuthInfoAndAddress(url)) {
            // The view is notified first, then the presenter starts the SDK login itself.
            mUserView.startVpnInitAndLogin();
            startVpnInitAndLogin();
        }
        // Cleared even when parsing failed.
        intent.setData(null);
    }

    /**
     * 获取url中的认证地址和认证信息，三方应用来源时需先解密
     * <p>
     * 若VPNService已在运行且地址与上次登录成功的地址相同，则直接视为登录成功
     *
     * @param url scheme
     */
    private boolean makeAuthInfoAndAddress(Uri url) {
        // Returns true only when both the address and the credential are non-empty and the running
        // service is not already logged in to that same address.
        try {
            if ("sfoperation".equals(url.getHost())) {
                // the caller's scheme first: a stale request's failure goes back to it too
                Log.info(TAG, "deal with sourcecheme");
                // The caller's scheme is stored statically so backThirdAppWork can reply to it
                // later.
                mSourceScheme = SecurityUtils
                        .decryptBase64AES(url.getQueryParameter("sourceScheme"));
                String oldBootTime = url.getQueryParameter("bootTime");
                // A link older than 15 seconds of device uptime is rejected as BOOT_TIME_OUT.
                if (!verifyUrlSchemeLegality(oldBootTime)) {
                    Log.error(TAG, "verifyUrlSchemeLegality failed");
                    onLoginFailed(ErrorCode.BOOT_TIME_OUT, "", "");
                    return false;
                }
                Log.info(TAG, "deal with address");
                // Address and credential are decrypted only after the freshness check passes.
                mAddress = SecurityUtils
                        .decryptBase64AES(url.getQueryParameter("address"));
                Log.info(TAG, "deal with authInfo");
                mAuthInfo = SecurityUtils
                        .decryptBase64AES(url.getQueryParameter("authInfo"));
            } else if ("sslvpnclient".equals(url.getHost())) {
                // 钉钉获取地址和认证信息时，用的参数与其他三方不同
                String vpnAddress = url.getQueryParameter("vpnaddress");
                // For this host the address comes URL-encoded in "vpnaddress" and the credential
                // comes as "code", unencrypted.
                mAddress = vpnAddress == null ? null : URLDecoder
                        .decode(vpnAddress, "UTF-8");
                mAuthInfo = url.getQueryParameter("code");
            } else {
                // Any other host, including the "wxwork" ones, uses "vpn_url" (URL-encoded) and
                // "vpn_token".
                String vpnUrl = url.getQueryParameter("vpn_url");
                mAddress = vpnUrl == null ? null : URLDecoder.decode(vpnUrl, "UTF-8");
                mAuthInfo = url.getQueryParameter("vpn_token");
            }
            // Recorded for diagnostics before validation, so even an empty address is passed on.
            DiagnoseManager.getInstance().setAddress(mAddress);
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "UnSupportedEncodingException:%s", e);
            onLoginFailed(ErrorCode.PARM_ERROR,
                    mContext.getString(R.string.str_param_error), "");
            return false;
        }
        // Both values are required; either one missing fails with a parameter error.
        if (TextUtils.isEmpty(mAddress) || TextUtils.isEmpty(mAuthInfo)) {
            onLoginFailed(ErrorCode.PARM_ERROR,
                    mContext.getString(R.string.str_param_error), "");
            return false;
        }
        // The address of the last successful login, stored by onLoginSuccess.
        String preHost = AppsAuthDataCacheManager.getInstance().getSuccessAddress();
        if (mVpnServiceManager.checkServiceRunning()) {
            Log.info(TAG, "Service is running ,preHost: " + preHost + "\nhost:" + " " + mAddress);
            // Same server and service still running: success is reported straight away and no new
            // login starts, because this returns false.
            if (TextUtils.equals(preHost, mAddress)) {
                onLoginSuccess();
                return false;
            }
        }
        return true;
    }

    /**
     * 根据地址的scheme来判断具体登录认证的方式，以SDK跳转Activity去认证的方式做登录
     */
    private void startVpnInitAndLogin() {
        // A finishing activity cannot host the SDK's login screen, so nothing starts.
        if (mActivity.isFinishing()) {
            return;
        }
        boolean result = mSFAuthManager.ticketAuthAvailable();
        Log.info(TAG, "result is:" + result);
        // Stores whether ticket auth is available as the auto-login preference before each login
        // attempt.
        SpUtils.getInstance(mContext).putBoolean(Common.IS_AUTO_LOGIN,
                result);
        try {
            // The address must be a full URL; anything else fails with a parameter error, and the
            // progress bar is never shown.
            URL url = new URL(mAddress);
            mUserView.showProgressBar();
            // The SDK opens its own activity for the login; the result comes back through the
            // LoginResultListener callbacks below.
            mSFAuthManager.startThirdPartyAuthLogin(mActivity, url, mAuthType,
                    mAuthInfo);
        } catch (MalformedURLException e) {
            Log.error(TAG, "MalformedURLException", e);
            onLoginFailed(ErrorCode.PARM_ERROR,
                    mContext.getString(R.string.str_param_error), "");
        } catch (SFException e) {
            Log.error(TAG, "SFException:%s", e);
            onLoginFailed(ErrorCode.UNKNOWN_ERROR,
                    mContext.getString(R.string.str_unkown_error), "");
        }
    }

    /**
     * 回调三方应用
     *
     * @param removeTaskFlag 登录结果
     * @param message        过程信息
     */
    @Override
    public void goBackToThirdPartyWork(int removeTaskFlag, String message, String authMessage) {
        // Uses the static caller code set in responseRemoteAction; codes 0 to 2 each have a fixed
        // return helper in Common, while code 3 builds a reply link to the stored source scheme.
        switch (mCurrentAuthType) {
            case 0:
                Common.gobackToDingtalk(mContext, removeTaskFlag);
                break;
            case 1:
                Common.gobackToWxWork(mContext, removeTaskFlag);
                break;
            case 2:
                Common.gobackToZwWxWork(mContext, removeTaskFlag);
                break;
            case 3:
                backThirdAppWork(removeTaskFlag, message, authMessage);
                break;
            // With no recognised code, nothing is sent back.
            default:
                break;
        }
    }

    /**
     * Returns the caller code 0 to 3 chosen while parsing the link; it stays 0 if no link has been
     * parsed yet.
     */
    @Override
    public int getCurrentClientType() {
        return mCurrentAuthType;
    }

    /**
     * 激活 VPN 服务模式下，需要启动VPN服务
     *
     * @param requestCode
     * @param resultCode
     */
    @Override
    public void requestL3vpnResult(int requestCode, int resultCode) {
        // Activity results are forwarded to the SDK only for a non-SDP server, since SDP logins
        // finish through the tunnel callbacks.
        if (mSFAuthManager == null) {
            Log.error(TAG,
                    "requestL3vpnResult failed! mSFAuthManager object is null!");
            return;
        }
        if (!mSFAuthManager.isSDPServer()) {
            mSFAuthManager.onActivityResult(requestCode, resultCode);
        }
    }

    /**
     * 领域登录成功
     */
    @Override
    public void onLoginSuccess() {
        Log.info(TAG, "VpnAuth Login Success! " + Log.getTimestamp());
        // Saved so that a later link with the same address, while the service still runs,
        // short-circuits in makeAuthInfoAndAddress.
        AppsAuthDataCacheManager.getInstance().setSuccessAddress(mAddress);
        // On an SDP server the view hears about success only after the tunnel is confirmed, in
        // DetectTunnelOnlineTask; otherwise it is told at once.
        if (HybridAuthManager.getInstance().isSDPServer()) {
            // 注册隧道事件监听器
            HybridAuthManager.getInstance().registerTunnelStatusListener(this);
        } else {
            mUserView.onLoginSuccess();
        }
        // Called on both paths; the listener is registered before this call, so onTunnelStarted
        // can be received.
        HybridAuthManager.getInstance().startTunnel();
    }

    /**
     * 领域登录过程通知<br/>
     * 将SDK的登录过程消息回调转给View层
     */
    @Override
    public void onLoginProcess(int type, BaseMessage msg) {
        Log.info(TAG, "onLoginProcess");
        // Clearing the action marks the launch intent as already handled.
        mActivity.getIntent().setAction(null);
        mUserView.onLoginProcess(type, msg);
    }

    /**
     * 领域登录失败<br/>
     * 将SDK的登录失败回调转给View层显示
     */
    @Override
    public void onLoginFailed(ErrorCode error_code, String msg, String serialMsg) {
        // Also used for local failures such as bad parameters, not only for SDK callbacks.
        Log.error(TAG, "ThirdAuth onLoginFailed, ErrorCode: "
                + error_code.name());
        mActivity.getIntent().setAction(null);
        mUserView.onLoginFailed(error_code, msg, serialMsg);
    }

    /**
     * 更新登录状态信息<br/>
     * 将SDK的状态回调转给View层显示
     */
    @Override
    public void onUpdateLoginProgressInfo(LoginProgress progress) {
        mUserView.onUpdateLoginProgressInfo(progress);
    }

    /**
     * Checks that the link was made less than 15 seconds ago, measured in device uptime. The
     * encrypted "bootTime" must hold a decimal count of nanoseconds since boot.
     */
    private boolean verifyUrlSchemeLegality(String oldBootTime) {
        // The divisor that turns nanoseconds into milliseconds.
        final int MILLISECOND = 1000000;
        final int LEGAL_INTERVALTIME = 15 * 1000;
        String oldTime = SecurityUtils.decryptBase64AES(oldBootTime);
        if (null == oldTime) {
            Log.error(TAG, "oldBootTime decrypt failed");
            return false;
        }
        // A decrypted value that is not a number throws here, and nothing in this method catches
        // it.
        long oldBootTimeNS = Long.valueOf(oldTime);
        long curBootTimeNS = SystemClock.elapsedRealtimeNanos();
        // Example: old 5,000,000,000 ns and current 12,000,000,000 ns give 7,000,000,000 /
        // 1,000,000 = 7000 ms, which is under 15000, so the link is accepted.
        long intervalTime = (curBootTimeNS - oldBootTimeNS) / MILLISECOND;
        return (intervalTime < LEGAL_INTERVALTIME);
    }

    /**
     * Sends the login result back to the caller's stored scheme. Each non-empty message is
     * AES-encrypted and then URL-encoded so it fits in a query value.
     */
    private void backThirdAppWork(int removeTaskFlag, String message, String authMessage) {
        // Stays empty when the input is empty or encoding fails, so the parameter is still sent
        // with no value.
        String appWorkMessage = "";
        String appAuthMessage = "";
        try {
            if (!TextUtils.isEmpty(message)) {
                String encryptMessage = SecurityUtils.encryptBase64AES(message);
                appWorkMessage = URLEncoder.encode(encryptMessage, "UTF-8");
            }
            if (!TextUtils.isEmpty(authMessage)) {
                String encryptAuthMessage = SecurityUtils.encryptBase64AES(authMessage);
                appAuthMessage = URLEncoder.encode(encryptAuthMessage, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "URLEncode message failed!", e);
        }
        // The scheme is prepended as is, so any "?" must already be part of it. For example,
        // result 0 with no messages gives scheme +
        // "identify=sfminiconnect&resultCode=0&message=&authMessage=".
        String thirdAppWorkScheme =
                mSourceScheme + String.format(
                        "identify=sfminiconnect&resultCode=%d" +
                        "&message=%s&authMessage=%s", removeTaskFlag, appWorkMessage, appAuthMessage);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because the caller's app runs as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(thirdAppWorkScheme));
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // If no app handles the scheme, the user sees a toast naming the auth type.
            Common.showToast(mContext,
                    mContext.getString(R.string.third_party_client_not_exist) + mAuthType);
            Log.error(TAG, "target activity not exist", e);
        }
    }

    /**
     * 三方接入应用时，根据来源决定是否需要免责声明页
     *
     * @return true显示
     */
    public boolean isNeedDisclaimer() {
        // Reads the same intent as responseRemoteAction, so it must be called before that method
        // clears the data.
        Intent intent = mActivity.getIntent();
        Uri url = intent.getData();
        if (null == url) {
            Log.warn(TAG, "getData failed url is null");

            return false;
        }

        String host = intent.getData().getHost();
        // A missing host counts as a failure and shows the disclaimer.
        if (null == host) {
            Log.error(TAG, "getData failed host is null");
            onLoginFailed(ErrorCode.HOST_ERROR, "", "");
            return true;
        }
        // Only the three fixed hosts skip the disclaimer; "sfoperation" and any other host show
        // it.
        switch (host) {
            case "sslvpnclient":
            case "wxwork":
            case "wxworklocal":
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onTunnelStarted(com.garsadex.sdk.base.SFBaseMessage message) {
        // Fires once per SDP login, because the listener is removed right away.
        Log.info(TAG, "onTunnelStarted: " + message.toString());
        // 取消注册隧道事件监听器
        HybridAuthManager.getInstance().unRegisterTunnelStatusListener(this);
        // Posting to the main handler makes waitForDetectTunnelSuccess run on the main thread, so
        // the Handler it builds from Looper.myLooper() delivers the task results and retries
        // there.
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // A non-zero SDK error code fails the login with the SDK's own message.
                if (message.mErrCode == SUCCESS_CODE) {
                    waitForDetectTunnelSuccess();
                } else {
                    onLoginFailed(ErrorCode.LOGIN_FAILED, message.mErrStr, "");
                }
            }
        });
    }

    /**
     * Empty: only the tunnel-start event is acted on.
     */
    @Override
    public void onPermissionRevoke() {

    }

    @Override
    public void onTunnelStoped() {

    }

    @Override
    public void onTunnelStatusChanged(com.garsadex.sdk.base.SFTunnelStatus status) {

    }

    /**
     * Polls the VPN host until the tunnel answers. Each poll is a new AsyncTask, because a task
     * instance can run only once, and the runnable passes itself into the task so the task can
     * repost it.
     */
    public void waitForDetectTunnelSuccess() {
        // Bound to the calling thread's looper, which is the main one when reached through
        // onTunnelStarted.
        final Handler handler = new Handler(Looper.myLooper());
        try {
            // If the address does not parse, the exception is only printed and no poll starts.
            URL url = new URL(mAddress);
            final String host = url.getHost();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    DetectTunnelOnlineTask detectTunnelOnlineTask = new DetectTunnelOnlineTask(handler, this);
                    // The single-thread executor runs probes one after another, so polls never
                    // overlap.
                    detectTunnelOnlineTask.executeOnExecutor(VPN_AUTH_TASK_EXECUTOR, host);
                }
            };
            handler.post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One probe of the tunnel. doInBackground calls DTGarsadexTunnelSocket.detectTunnel on the
     * executor, and onPostExecute then either finishes the login or schedules the next poll.
     */
    class DetectTunnelOnlineTask extends AsyncTask<String, Void, Boolean> {

        private Handler mMainHandler = null;
        private Runnable mRunnable = null;

        public DetectTunnelOnlineTask(Handler handler, Runnable runnable) {
            mMainHandler = handler;
            mRunnable = runnable;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Starts at true, so an exception thrown by detectTunnel leaves the result as online.
            boolean detectResult = true;
            try {
                // Exactly one host argument is expected; anything else counts as offline.
                if (args != null && args.length == 1) {
                    String vpnHost = args[0];
                    Log.info(TAG, "vpnHost: " + vpnHost);
                    detectResult = DTGarsadexTunnelSocket.detectTunnel(vpnHost);
                    Log.info(TAG, "doInBackground online=" + detectResult);
                } else {
                    detectResult = false;
                }
            } catch (Exception e) {
                Log.error(TAG, "detect online with an exception", e);
            }
            return detectResult;
        }

        @Override
        protected void onPostExecute(Boolean online) {
            // Counts every finished probe, whether online or not, across the whole detection.
            mCurrentDetectTunnelCount++;
            Log.info(TAG, "detectTunnel count=" + mCurrentDetectTunnelCount + " online=" + online);
            // Stops on the first online result or after 100 probes; with 99 waits of 100 ms,
            // giving up takes at least about 9.9 seconds plus probe time.
            if (mCurrentDetectTunnelCount >= DETECT_TUNNEL_MAX_COUNT || online) {
                Log.info(TAG, "detect tunnel online ok!" + Log.getTimestamp());
                // The view is told the login succeeded even when the cap is reached without the
                // tunnel answering.
                mUserView.onLoginSuccess();
                // Reset only here, so the next login starts counting from zero.
                mCurrentDetectTunnelCount = 0;
            } else {
                // Reposts the same runnable, which creates a fresh task after the delay.
                mMainHandler.postDelayed(mRunnable, DETECT_TUNNEL_DEFAULT_DELAY_MILLIS);
            }
        }
    }
}
