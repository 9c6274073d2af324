/*
 * Tracks whether the user is logged in, as a process-wide singleton, and shows a notice when a
 * logged-in session ends without a user logout. init stores the context for toasts and registers
 * the object with HybridAuthManager for status changes. onLoginSuccess drives the state to LOGIN,
 * and onStatusCallback drives LOGOUT for user-logout or service-shutdown reasons. mLoginStatus is
 * written under mLock, while the two flags are atomic.
 */
package com.garsadex.ssl;

import android.content.Context;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.miniconnect.Foreground;
import com.garsadex.ssl.miniconnect.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginStatusManager implements LoginResultListener, OnStatusChangedListener {
    /**
     * Only LOGIN_STATUS_LOGIN counts as logged in; getLoginStatus reports NONE, LOGOUT_SHOW_TIP
     * and LOGOUT all as LOGOUT.
     */
    public static final int LOGIN_STATUS_NONE = 0;
    public static final int LOGIN_STATUS_LOGIN = 1;
    public static final int LOGIN_STATUS_LOGOUT_SHOW_TIP = 2;
    public static final int LOGIN_STATUS_LOGOUT = 3;

    private Context mContext;
    //登录退出动作加锁
    private final Object mLock = new Object();

    //当前登录状态
    private int mLoginStatus = LOGIN_STATUS_NONE;
    /**
     * Set through setUserClickLogout and cleared on every LOGIN; while true, a LOGOUT from the
     * logged-in state raises no dialog.
     */
    private AtomicBoolean mIsUserLogout = new AtomicBoolean(false);

    //是否需要显示对话框
    public static final AtomicBoolean isNeedShowDialog = new AtomicBoolean(false);

    private final static String TAG = "LoginStatusManager";

    /**
     * 每个变量值的说明
     *
     * mLoginStatus == LOGIN_STATUS_LOGIN
     *      表示登录成功
     *
     * mLoginStatus == LOGIN_STATUS_LOGOUT_SHOW_TIP
     *      登录成功状态下需要弹出对话框提示用户手机会话断开
     *
     * mLoginStatus == LOGIN_STATUS_LOGOUT
     *      表示已提示会话断开后再次退出的状态
     *
     * isNeedShowDialog.get() == true
     *      表示需要弹出对话框进行提示
     *
     * mIsUserLogout.get() == true
     *      表示用户手动退出应用
     */

    public enum LoginStatus {
        NONE, LOGIN, LOGOUT
    };

    public void init(Context context) {
        mContext = context;
        // A failed registration is only logged and init returns normally; mContext is set before
        // the attempt either way.
        try {
            IAuthManager mAuthManager = HybridAuthManager.getInstance();
            mAuthManager.addStatusChangedListener(this);
        } catch (SFException e) {
            Log.error(TAG, "addStatusChangedListener failed.", e);
        }
    }

    private static class Holder {
        private static final LoginStatusManager INSTANCE = new LoginStatusManager();
    }

    public void handleLoginStatus(LoginStatus status) {
        Log.info(TAG, "handleLoginStatus:" + status + " curstate:" + mLoginStatus);

        switch (status) {
          //当登录成功时
            case LOGIN:
                // LOGIN resets from any state, then clears both flags outside the lock.
                synchronized (mLock) {
                    //只要登录就重置状态
                    mLoginStatus = LOGIN_STATUS_LOGIN;
                }
                mIsUserLogout.set(false);
                isNeedShowDialog.set(false);
                break;
            //当手机与客户端会话断开时
            case LOGOUT:
                synchronized (mLock) {
                    // On the first LOGOUT after login without a user logout, LOGIN becomes
                    // LOGOUT_SHOW_TIP and the dialog is requested while mLock is held.
                    if(mLoginStatus == LOGIN_STATUS_LOGIN && !mIsUserLogout.get()) {
                        mLoginStatus = LOGIN_STATUS_LOGOUT_SHOW_TIP;
                        isNeedShowDialog.set(true);
                        Foreground.get().showDialog();
                    }else if(mLoginStatus == LOGIN_STATUS_LOGOUT_SHOW_TIP){
                        mLoginStatus = LOGIN_STATUS_LOGOUT;
                    }
                }
                break;
        }
    }

    public LoginStatus getLoginStatus() {
        synchronized (mLock) {
            if (mLoginStatus != LOGIN_STATUS_LOGIN) {
                return LoginStatus.LOGOUT;
            } else {
                return LoginStatus.LOGIN;
            }
        }
    }

    /**
     * Setting true before a logout keeps the resulting LOGOUT from showing the dialog.
     */
    public void setUserClickLogout(boolean flag) {
        mIsUserLogout.set(flag);
    }

    public boolean isLogin() {
        if (getLoginStatus() == LoginStatus.LOGIN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoginProcess(int msgType, BaseMessage info) {
    }

    @Override
    public void onLoginSuccess() {
        Log.info(TAG, "onLoginSuccess");
        // getInstance() returns this same object, since the holder makes only one instance.
        getInstance().handleLoginStatus(LoginStatus.LOGIN);
    }

    @Override
    public void onUpdateLoginProgressInfo(LoginProgress prog) {
    }

    @Override
    public void onLoginFailed(ErrorCode errCode, String errMsg, String expPath) {
    }

    /**
     * Uses the context stored by init.
     */
    public void showMessage(int resId){
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static LoginStatusManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onStatusCallback(VPNStatus status, StatusChangedReason reason) {
        // 用户登出 与 会话断开 根据错误码区分错误原因
        if(reason.getReasonCode() == ReasonCode.STATUS_USER_LOGOUT || reason.getReasonCode() == ReasonCode.STATUS_SERVICE_SHUTDOWN) {
            //第三方认证时不提示
            if(!HybridAuthManager.getInstance().isThirdPartyAuth())
                showMessage(R.string.session_shutdown);
            // Only STATUS_USER_LOGOUT and STATUS_SERVICE_SHUTDOWN reach here; the toast, skipped
            // for third-party auth, comes before the state change.
            Log.info(TAG, "onStatusCallback vpn logout.");
            getInstance().handleLoginStatus(LoginStatus.LOGOUT);
        }
    }
}
