/*
 * Drives a VPN login requested by another app through a URL scheme. responseRemoteAction reads the
 * host of the launching intent's URI to choose an auth type, makeAuthInfoAndAddress pulls the
 * address and credential from the query, and the private startVpnInitAndLogin hands them to the
 * shared auth manager. The manager answers through the LoginResultListener methods, which clear
 * the intent action and forward to the view. The caller code and source scheme are static, so
 * goBackToThirdPartyWork can still answer the right client from a later instance. The view passed
 * in must also be an Activity, since it is cast to one.
 */
package com.garsadex.ssl.miniconnect.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.presenter.AuthContract;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.SecurityUtils;
import com.garsadex.ssl.miniconnect.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 认证界面控制器
 */
public class AuthPresenter implements LoginResultListener, AuthContract.Presenter {
    private static final String TAG = "AuthPresenter";
    private Context mContext;
    private Activity mActivity;
    private AuthContract.View mView;
    private VpnServiceManager mVpnServiceManager;
    private GarsadexAuthManager mGarsadexAuthManager;
    /**
     * Decrypted return scheme of an sfoperation caller, used only by backThirdAppWork; it is set
     * only in that branch, so it keeps an earlier request's value until another sfoperation
     * request replaces it.
     */
    private static String mSourceScheme;
    private String mAddress;
    private String mAuthType;
    private String mAuthInfo;
    /**
     * Caller code 0 to 3 set in responseRemoteAction; an unknown host does not change it, and as
     * an int it starts at 0.
     */
    private static int mCurrentAuthType;

    public AuthPresenter(AuthContract.View view) {
        // Both casts require the view to be an Activity; any other view throws ClassCastException
        // here.
        mContext = (Context)view;
        mActivity = (Activity)mContext;
        mView = view;
        mVpnServiceManager = VpnServiceManager.getInstance();
        mGarsadexAuthManager = GarsadexAuthManager.getInstance();
        try {
            mGarsadexAuthManager.setLoginResultListener(this);
        } catch (SFException e) {
            Log.info(TAG, e.getMessage());
        }
        mGarsadexAuthManager.setAuthConnectTimeOut(15);
    }

    @Override
    public void responseRemoteAction() {
        Intent intent = mActivity.getIntent();
        Uri data = intent.getData();
        // No URI means the activity was not opened through a scheme, so nothing is reported to the
        // view.
        if (data == null) {
            Log.error(TAG, "getData failed url is null");
            return;
        }

        Uri uri = intent.getData();
        String host = uri.getHost();
        // A URI without a host is reported to the view as HOST_ERROR.
        if (host == null) {
            Log.error(TAG, "getData failed host is null");
            onLoginFailed(ErrorCode.HOST_ERROR, "", "");
            return;
        }

        // Each known host fixes the caller code and auth type; an unknown host keeps both values
        // and is still parsed with the vpn_url and vpn_token keys.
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
            // For sfoperation the auth type itself arrives encrypted: the type parameter is
            // URL-decoded, then AES/Base64-decrypted. An empty result ends the method without
            // calling the view, setting the caller code or clearing the intent data.
            case "sfoperation":
                String url = "";
                try {
                    String type = uri.getQueryParameter("type");
                    if (type != null) {
                        url = SecurityUtils.decryptBase64AES(URLDecoder.decode(type, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.error(TAG, "URLDecode UrlScheme Type failed!", e);
                }
                if (TextUtils.isEmpty(url)) {
                    Log.error(TAG, "get Data ThirdParty Type failed,type is null or empty");
                    return;
                }
                Log.info(TAG, "get Data ThirdParty is %s", url);
                mCurrentAuthType = 3;
                mAuthType = url;
            default:
                break;
        }

        // 启动用户认证, unless the parameters already gave the result
        if (makeAuthInfoAndAddress(uri)) {
            // The view is told first; the private method of the same name then starts the actual
            // login.
            mView.startVpnInitAndLogin();
            startVpnInitAndLogin();
        }
        // Clearing the data keeps the same URI from being handled again, and makes checkIntent
        // return false from then on.
        intent.setData(null);
    }

    /**
     * Returns true only when a new login should start. It returns false after reporting a failure
     * (stale boot time, decoding error, missing address or auth info), or after reporting success
     * when the service already runs for the same address.
     */
    private boolean makeAuthInfoAndAddress(Uri uri) {
        // VPN登录状态下重新调用带URLScheme的认证接口
        try {
            if ("sfoperation".equals(uri.getHost())) {
                // the caller's scheme first: a stale request's failure goes back to it too
                Log.info(TAG, "deal with sourcecheme");
                mSourceScheme = SecurityUtils.decryptBase64AES(uri.getQueryParameter("sourceScheme"));
                if (!verifyUrlSchemeLegality(uri.getQueryParameter("bootTime"))) {
                    Log.error(TAG, "verifyUrlSchemeLegality failed");
                    onLoginFailed(ErrorCode.BOOT_TIME_OUT, "", "");
                    return false;
                }
                Log.info(TAG, "deal with address");
                mAddress = SecurityUtils.decryptBase64AES(uri.getQueryParameter("address"));
                Log.info(TAG, "deal with authInfo");
                mAuthInfo = SecurityUtils.decryptBase64AES(uri.getQueryParameter("authInfo"));
            } else if ("sslvpnclient".equals(uri.getHost())) {
                // sslvpnclient sends a URL-encoded address under vpnaddress and an undecoded
                // credential under code.
                mAddress = decodeParam(uri.getQueryParameter("vpnaddress"));
                mAuthInfo = uri.getQueryParameter("code");
            } else {
                mAddress = decodeParam(uri.getQueryParameter("vpn_url"));
                mAuthInfo = uri.getQueryParameter("vpn_token");
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "UnSupportedEncodingException:%s", e);
            onLoginFailed(ErrorCode.PARM_ERROR, mContext.getString(R.string.str_param_error), "");
            return false;
        }
        // Both values must be non-empty. If the VPN service is running and the address equals the
        // last stored success address, success is reported at once with no new login; a running
        // service with a different address still leads to a new login.
        if (!TextUtils.isEmpty(mAddress)
                && !TextUtils.isEmpty(mAuthInfo)) {
            String preHost = AppsAuthDataCacheManager.getInstance().getSuccessAddress();
            if (mVpnServiceManager.checkServiceRunning()) {
                Log.info(TAG, "Service is running ,preHost: " + preHost + "\nhost: " + mAddress);
                if (TextUtils.equals(preHost, mAddress)) {
                    onLoginSuccess();
                    return false;
                }
            }
        } else {
            onLoginFailed(ErrorCode.PARM_ERROR, mContext.getString(R.string.str_param_error), "");
            return false;
        }
        return true;
    }

    /**
     * Null passes through, so a missing parameter becomes null instead of throwing and is then
     * caught by the emptiness check.
     */
    private static String decodeParam(String value) throws UnsupportedEncodingException {
        return value == null ? null : URLDecoder.decode(value, "UTF-8");
    }

    // 检测UrlScheme合法性
    private boolean verifyUrlSchemeLegality(String bootTime) {
        // Accepts the request only when the decrypted bootTime, read as a
        // SystemClock.elapsedRealtimeNanos value, is less than 15 seconds old.
        boolean verifyPass = false;
        String oldBootTime = SecurityUtils.decryptBase64AES(bootTime);
        if (oldBootTime == null) {
            Log.error(TAG, "oldBootTime decrypt failed");
            return false;
        }
        // The decrypted text must be a decimal number that fits in a long.
        long preBootTime = Long.valueOf(oldBootTime);

        long nowBootTime = SystemClock.elapsedRealtimeNanos();
        // Nanoseconds divided by 1,000,000 give milliseconds: sent at 100,000,000,000 and read at
        // 112,000,000,000 gives 12,000 ms, which passes; a gap of 16,000 ms fails.
        long milsDiffTime = (nowBootTime - preBootTime) / 1000000;
        if (milsDiffTime < 15 * 1000) {
            verifyPass = true;
        }
        return verifyPass;
    }

    // 认证开始的地址
    private void startVpnInitAndLogin() {
        // Nothing starts while the activity is finishing, so no progress bar or login runs for a
        // closing screen.
        if (mActivity.isFinishing()) {
            return;
        }
        boolean tickAuthAvaillable = mGarsadexAuthManager.ticketAuthAvailable();
        Log.info(TAG, "result is:" + tickAuthAvaillable);
        // Ticket-auth availability is saved under Common.IS_AUTO_LOGIN before every attempt.
        SpUtils.getInstance(mContext).putBoolean(Common.IS_AUTO_LOGIN, tickAuthAvaillable);
        URL url;
        try {
            // mAddress must be a full URL with a scheme; otherwise a parameter error is reported,
            // and because the URL is built first, the progress bar never shows.
            url = new URL(mAddress);
            mView.showProgressBar();
            // Login runs in L3VPN mode with the stored auth type and info; the outcome arrives
            // later through the listener callbacks.
            mGarsadexAuthManager.startThirdPartyAuthLogin(mActivity.getApplication(),
                    mActivity,
                    IConstants.VPNMode.L3VPN, url, mAuthType, mAuthInfo);
        } catch (MalformedURLException e) {
            Log.error(TAG, "MalformedURLException", e);
            onLoginFailed(ErrorCode.PARM_ERROR, mContext.getString(R.string.str_param_error), "");
        } catch (SFException e) {
            Log.error(TAG, "SFException:%s", e);
            onLoginFailed(ErrorCode.UNKNOWN_ERROR, mContext.getString(R.string.str_unkown_error),
                    "");
        }
    }

    @Override
    public void goBackToThirdPartyWork(int resultCode, String errorMsg, String authMsg) {
        // Codes 0 to 2 answer through matching Common helpers with only the result code, and code
        // 3 builds a reply URI that also carries both messages. Because the field starts at 0, a
        // presenter that never saw a known host takes the first branch.
        switch (mCurrentAuthType) {
            case 0:
                Common.gobackToDingtalk(mContext, resultCode);
                break;
            case 1:
                Common.gobackToWxWork(mContext, resultCode);
                break;
            case 2:
                Common.gobackToZwWxWork(mContext, resultCode);
                break;
            case 3:
                backThirdAppWork(resultCode, errorMsg, authMsg);
            default:
                break;
        }
    }

    private void backThirdAppWork(int resultCode, String errorMsg, String authMsg) {
        String encodeMsg = "";
        String encodeAuthMsg = "";

        // encode errorMsg的操作 模板范例
        try {

            // Each message is AES/Base64-encrypted, then URL-encoded; an empty message or an
            // encoding failure leaves an empty value in the query.
            if (!TextUtils.isEmpty(errorMsg)) {
                encodeMsg = URLEncoder.encode(SecurityUtils.encryptBase64AES(errorMsg), "UTF-8");
            }
            if (!TextUtils.isEmpty(authMsg)) {
                encodeAuthMsg = URLEncoder.encode(SecurityUtils.encryptBase64AES(authMsg), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.error(TAG, "URLEncode message failed!", e);
        }
        // encode errorMsg的操作 模板范例

        if (mSourceScheme == null) {
            Log.error(TAG, "source scheme is null");
            return;
        }
        // The query is appended straight after the source scheme; for example, resultCode 0 with
        // no messages appends identify=sfminiconnect&resultCode=0&message=&authMessage=.
        String goBackString = mSourceScheme + String.format(
                        "identify=sfminiconnect&resultCode=%d&message=%s&authMessage=%s",
                resultCode,
                encodeMsg,
                encodeAuthMsg);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri webUrl = Uri.parse(goBackString);
        intent.setData(webUrl);
        // If the URI cannot be opened, for example because no installed app handles it, a toast
        // with the auth type is shown.
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Common.showToast(mContext, mContext.getString(R.string.third_party_client_not_exist)
                    + mAuthType);
            Log.error(TAG, "target activity not exist", e);
        }
    }

    // 检测当前intent是否携带含host的URL Scheme数据
    @Override
    public boolean checkIntent() {
        // True only when the intent carries a URI with a host, the case that responseRemoteAction
        // acts on.
        Intent intent = mActivity.getIntent();
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        return uri.getHost() != null;
    }

    @Override
    public int getCurrentClientType() {
        return mCurrentAuthType;
    }

    @Override
    public void requestL3vpnResult(int requestCode, int resultCode) {
        if (mGarsadexAuthManager == null) {
            Log.error(TAG, "requestL3vpnResult failed!GarsadexAuthManager object is null!");
            return;
        }
        // Relays the request and result codes unchanged to the auth manager.
        mGarsadexAuthManager.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onLoginSuccess() {
        Log.info(TAG, "VpnAuth Login Success! " + Log.getTimestamp());
        // Storing the address here lets makeAuthInfoAndAddress skip a repeat login to the same
        // address while the service runs.
        AppsAuthDataCacheManager.getInstance().setSuccessAddress(mAddress);
        mView.onLoginSuccess();
    }

    @Override
    public void onLoginProcess(int code, BaseMessage baseMessage) {
        Log.info(TAG, "onLoginProcess");
        // action置为null，防止url scheme认证发现有scheme request的，又去请求认证接口
        mActivity.getIntent().setAction(null);
        mView.onLoginProcess(code, baseMessage);
    }

    // 认证的失败结果回调
    @Override
    public void onLoginFailed(ErrorCode errorCode, String errorMsg, String authMsg) {
        Log.error(TAG, "ThirdAuth onLoginFailed, ErrorCode: " + errorCode.name());
        // action置为null，防止url scheme认证发现有scheme request的，又去请求认证接口
        mActivity.getIntent().setAction(null);
        mView.onLoginFailed(errorCode, errorMsg, authMsg);
    }

    @Override
    public void onUpdateLoginProgressInfo(LoginProgress process) {
        mView.onUpdateLoginProgressInfo(process);
    }
}
