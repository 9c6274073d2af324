/*
 * Declares the VPN client contract, extending IConstants: error text and code access,
 * initialization and login by type, status queries, logout and quit, login parameters set as
 * string key-value pairs, password change, and registration of an IVpnDelegate for callbacks. It
 * has no behavior of its own, so every effect comes from the implementing class.
 */
package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;

/**
 * 定义本接口后在使用SangforAuth类时将提供代码跳转和自动补齐功能，本接口的所有方法的含义请详见SangforAuth
 */

public interface IGarsadexAuth extends IConstants {
    public void vpnSeterr(String errorMessage);

    public String vpnGeterr();

    public int vpnGetErrorCode();

    public String vpnGetCertSubject(String certPath, String password);

    public boolean vpnInit(long timeout, int langageId);

    public int vpnGetRndCode();

    public boolean vpnLogin(int type);

    public String vpnGetAuthMessage();

    public int vpnRegetSmsCodeBlock();

    public int vpnQueryStatus();

    public boolean vpnCancelLogin();

    public boolean vpnQuit();

    public boolean vpnL3vpnStart();

    public boolean vpnLogout();

    public boolean vpnLogoutInTime();

    public String vpnGetSdkVersion();

    public int queryVpnStatus();

    public String getPastAuthEmm();

    public boolean setDelegate(IVpnDelegate delegate);

    public void clearSession();

    public String getChallengeMessage();

    public String getTwfid();

    public String getSmsCountDown();

    public String getSmsPhoneNum();

    public boolean setLoginParam(String key, String value);

    public String getLocalRclist(boolean isQuickLogin);

    /**
     * Throws the checked SFException, so callers must handle it; the IVpnDelegate passed here is
     * the same type that setDelegate accepts and getDelegate returns.
     */
    public void init(Application application, Context context, IVpnDelegate l, int language) throws SFException;

    public IVpnDelegate getDelegate();

    public Context getContext();

    ChangePasswordResult changePassword(String oldPasswd, String newPasswd);

    void onActivityResult(int requestCode, int resultCode);

    String getPasswordPolicy();
}
