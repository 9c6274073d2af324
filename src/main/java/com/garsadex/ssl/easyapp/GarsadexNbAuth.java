/*
 * Wraps the native-backed auth calls it inherits as a process-wide singleton that implements
 * IGarsadexAuth, mostly by forwarding with a true flag or returning native results unchanged. init
 * clears stored auth properties before the superclass init runs. vpnInit, setLoginParam, vpnLogin,
 * vpnCancelLogin and vpnLogout return false without acting when called off the main thread. Some
 * calls add their own handling: the twfid value is encrypted on read and decrypted on write, raw
 * VPN states are folded into two values, and a password change is judged by comparing the returned
 * text.
 */
package com.garsadex.ssl.easyapp;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.ChangePasswordResult;
import com.garsadex.ssl.IGarsadexAuth;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;

/**
 * Auth facade over the native calls inherited from GarsadexAuthForward. Calls that change login
 * state are refused with false when not made on the main thread.
 */
public class GarsadexNbAuth extends GarsadexAuthForward implements IGarsadexAuth {
    private static final String TAG = GarsadexNbAuth.class.getSimpleName();
    private static final int STATUS_ONLINE = 0;
    private static final int STATUS_OFFLINE = 1;
    /**
     * changePassword compares the native result against this exact text to decide success; any
     * other text is reported as failure.
     */
    private static final String CHANGE_PASSWORD_SUCCESS = "修改密码成功";

    private GarsadexNbAuth() {
    }

    /**
     * Creates the shared instance lazily under the class lock. The inherited instance field is
     * replaced when it is null or holds an object of another class, so the cast below cannot fail.
     */
    public static GarsadexNbAuth getInstance() {
        synchronized (GarsadexNbAuth.class) {
            if (instance == null || !(instance instanceof GarsadexNbAuth)) {
                instance = new GarsadexNbAuth();
            }
            return (GarsadexNbAuth) instance;
        }
    }

    @Override
    public boolean setDelegate(IVpnDelegate delegate) {
        return super.setDelegate(delegate);
    }

    @Override
    public IVpnDelegate getDelegate() {
        return super.getDelegate();
    }

    @Override
    public void init(Application app, Context context, IVpnDelegate delegate, int logLevel)
            throws SFException {
        // Stored auth properties are cleared through the native call before delegating, so each
        // init starts without properties left by an earlier one.
        clearAuthProperties();
        super.init(app, context, delegate, logLevel);
    }

    @Override
    public boolean vpnInit(long corpId, int useNewConn) {
        // Off the main thread the call is logged and refused, and no native init is attempted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            com.garsadex.bugreport.logger.Log.info(TAG, "vpnInit, current thread is not main thread.");
            return false;
        }

        return super.vpnInit(corpId, useNewConn, true);
    }

    @Override
    public boolean vpnL3vpnStart() {
        // Returns false without any native call, so l3vpn is never started through this class.
        return false;
    }

    @Override
    public boolean setLoginParam(String key, String value) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            com.garsadex.bugreport.logger.Log.info(TAG, "setLoginParam, current thread is not main thread.");
            return false;
        }

        // key must not be null because equals is called on it. Only the TwfidAuth.twfid key has
        // its value decrypted, with the same key that getTwfid uses to encrypt.
        if (key.equals("TwfidAuth.twfid")) {
            // A null or empty value skips decryption and is passed to the native call unchanged.
            if (!TextUtils.isEmpty(value)) {
                Crypto crypto = new Crypto("GarsadexAxzq");
                String decryptTwfidStr = crypto.decrypt(value);
                value = decryptTwfidStr;
            }
        }

        // The native call succeeds only when it returns 0; any other code gives false.
        return nSetLoginParam(key, value, true) == 0;
    }


    /**
     * mode 1 is tcp (easyapp) mode, anything else l3vpn mode, as in init.
     */
    public void changeVpnMode(int mode) {
        // Example: changeVpnMode(1) clears sL3vpnMode, so a raw state 5 in queryVpnStatus maps to
        // 12. changeVpnMode(0), or any other value, sets it, and 5 then maps to 13.
        sL3vpnMode = mode != 1;
    }

    @Override
    public boolean vpnLogoutInTime() {
        // Returns false without calling into native code.
        return false;
    }

    @Override
    public boolean vpnLogin(int loginType) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.info(TAG, "vpnLogin, current thread is not main thread.");
            return false;
        }


        // Each attempt that passes the thread check logs the encrypted hardware id first,
        // including the SMS re-request path below.
        Crypto enc = new Crypto("garsadex");
        String crypted = enc.encrypt(vpnGetHardwareId());
        Log.info(TAG, "mobileid: " + crypted);

        // Type 3 does not log in. It requests the SMS code again and returns true whatever that
        // request does, so callers cannot see its outcome here.
        if (loginType == 3) {
            vpnRegetSmsCode();
            return true;
        }

        return nVpnLogin(loginType, true) == 0;
    }


    @Override
    public int vpnRegetSmsCodeBlock() {
        // Returns the native status code unchanged, with no main-thread check.
        return nRegetSmsCode();
    }

    @Override
    public boolean vpnCancelLogin() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.info(TAG, "vpnCancelLogin, current thread is not main thread.");
            return false;
        }
        return nVpnCancelLogin(true) == 0;
    }

    @Override
    public boolean vpnLogout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Unlike the other thread guards, this one logs at error level.
            com.garsadex.bugreport.logger.Log.error(TAG, "call vpnLogout failed, current thread is not main thread.");
            return false;
        }
        return super.vpnLogout();
    }

    @Override
    public boolean vpnQuit() {
        // The context, delegate and handler references are dropped before the native quit,
        // whatever its result, and no thread check is made.
        mContext = null;
        mDelegate = null;
        mHandler = null;
        return nVpnQuit(true) == 0;
    }

    @Override
    public int vpnQueryStatus() {
        return queryVPNLocalStatus();
    }

    @Override
    public int queryVpnStatus() {
        // Folds the raw local status into two values: 12 for raw 12 or 100, and 13 for every other
        // value except 5, which depends on sL3vpnMode. Example: raw 7 gives 13, while raw 5 gives
        // 12 only when sL3vpnMode is false.
        int state = queryVPNLocalStatus();
        switch (state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                state = 13;
                break;

            case 12:
            case 100:
                state = 12;
                break;

            case 5:
                if (sL3vpnMode) {
                    state = 13;
                } else {
                    state = 12;
                }
                break;
            default:
                state = 13;
                break;
        }
        return state;
    }

    @Override
    public String vpnQueryHardID() {
        return nVpnQueryHardID(true);
    }

    @Override
    public int vpnGetRndCode() {
        return nVpnGetRndCode(true);
    }

    @Override
    public String vpnGeterr() {
        return super.vpnGeterr();
    }

    @Override
    public int vpnGetErrorCode() {
        return super.vpnGetErrorCode();
    }

    @Override
    public void vpnSeterr(String info) {
        nVpnSeterr(info, true);
    }

    @Override
    public String vpnGetAuthMessage() {
        return nVpnGetAuthMessage();
    }

    @Override
    public String vpnGetSdkVersion() {
        return nVpnGetVersion(true);
    }

    @Override
    public void onActivityResult(int resultCode, int result) {
        super.onActivityResult(resultCode, result);
    }

    @Override
    public String getSmsPhoneNum() {
        return nGetSmsPhoneNum();
    }

    @Override
    public String getSmsCountDown() {
        return nGetSmsCountdown();
    }

    @Override
    public String getTwfid() {
        String twfid = nGetTwfid();

        // The native twfid is encrypted with the same key that setLoginParam uses to decrypt a
        // TwfidAuth.twfid value, so the string returned here has the form that call expects for
        // that key.
        Crypto crypto = new Crypto("GarsadexAxzq");
        String decryptTwfidStr = crypto.encrypt(twfid);

        return decryptTwfidStr;
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public String getPastAuthEmm() {
        return vpnGetPastAuthEmm();
    }

    @Override
    public String getLocalRclist(boolean midware_l3vpn) {
        return super.nGetLocalRclist(midware_l3vpn);
    }

    @Override
    public String vpnGetCertSubject(String file, String passwd) {
        return super.getCertSubject(file, passwd);
    }

    @Override
    public String getPasswordPolicy() {
        return nGetPasswordPolicy();
    }

    @Override
    public void clearSession() {
        nCleanSession();
    }

    public void clearAuthProperties() {
        nClearAuthProperties();
    }

    @Override
    public String getChallengeMessage() {
        return nGetChallengeMessage();
    }

    @Override
    public ChangePasswordResult changePassword(String password, String smsCode) {
        ChangePasswordResult ret = new ChangePasswordResult();

        String result = nChangePassword(password, smsCode);
        // result must not be null because equals is called on it. The raw native text is stored in
        // the result in both cases, so callers can show it.
        if (result.equals(CHANGE_PASSWORD_SUCCESS)) {
            ret.setSuccess(true);
        } else {
            ret.setSuccess(false);
        }
        ret.setResultStr(result);
        return ret;
    }
}
