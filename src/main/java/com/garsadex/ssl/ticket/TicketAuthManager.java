/*
 * Keeps a ticket code, a VPN address and an enable flag in the private "ticketInfo" preferences,
 * with the code stored encrypted, and runs online ticket or twfid authentication through the
 * shared AuthManager singleton. postTicketTask picks a flow, stores the caller's callback and
 * marks that flow as running. The flow then either fails at once or registers this object as
 * listener and starts AuthManager. onAuthSuccess and onAuthFailed both lead into
 * onLineTicketAuthResult, which clears the running flags and reports true or false to the most
 * recently posted callback.
 */
package com.garsadex.ssl.ticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.DeviceIDManger;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.service.auth.AuthManager;
import com.garsadex.ssl.service.auth.AuthType;
import com.garsadex.ssl.service.netmonitor.NetworkHelper;
import com.garsadex.ssl.service.setting.SettingManager;

import java.util.HashMap;
import java.util.Locale;

public class TicketAuthManager implements AuthManager.AuthResultListener {
  private static final String TAG = "TicketAuthManager";
  private static final String TICKET_SP_NAME = "ticketInfo";
  private static final String TICKET_VPN_ADDRESS = "ticketVpnAddress";
  private static final String TICKET_ENABLE = "ticketEnable";
  private static final String TICKET_CODE = "ticketCode";
  private static final String SSL_ALGOR = "sslALgor";
  private static final String CIPHER_SUITE = "sslCipherSuite";
  private static final String GM_VERSION = "gmVersion";

  public enum OnLineResult {
    AUTH_FAIL,
    AUTH_SUCCESS,
    VERSION_UPDATE,
    CONFIG_CHANGED;
  }

  public enum LoginType {
    TICKET_AUTH,
    TWFID_AUTH
  }

  /**
   * The JVM initializes this holder class once, on the first getInstance call, so the singleton is
   * created lazily.
   */
  private static class SingletonHodler {
    public static final TicketAuthManager INSTANCE = new TicketAuthManager();
  }

  public static TicketAuthManager getInstance() {
    return SingletonHodler.INSTANCE;
  }

  private TicketAuthManager() {
    mContext = MiniConnectApplication.getContext();
  }

  /**
   * Field initializers run before the constructor body, so this null does not overwrite the
   * context set in the constructor.
   */
  private Context mContext = null;
  /**
   * Set by init and cleared by clearTicketInfo; ticketAuthAvailable uses it to reload the stored
   * values after a clear.
   */
  private boolean mInited = false;
  private String mVpnAddress = null;
  private String mTicketCode = null;
  private boolean mTicketEnable = false;
  private TicketAuthCallback mTicketAuthCallback = null;

  /**
   * Never assigned in this class, so handleTicketAuthSuccessEvent always sees true here.
   */
  private boolean mNativeTicketAuthResult = true;
  /**
   * Set by onLineTicketAuthResult and put back to false by resetStatus before a success is
   * reported.
   */
  private boolean mOnLineTicketAuthResult = false;

  public String getmVpnAddress() {
    return mVpnAddress;
  }

  public String getmTicketCode() {
    return mTicketCode;
  }

  public boolean ismTicketEnable() {
    return mTicketEnable;
  }

  /**
   * mInited is set first; when the stored code is empty, mTicketCode keeps its previous value,
   * which is null after clearTicketInfo.
   */
  public void init() {
    mInited = true;
    SharedPreferences preferences = mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
    mVpnAddress = preferences.getString(TICKET_VPN_ADDRESS, "");
    mTicketEnable = preferences.getBoolean(TICKET_ENABLE,  false);
    String encryptTicketCode = preferences.getString(TICKET_CODE, "");
    // 密文解密
    if (!TextUtils.isEmpty(encryptTicketCode)) {
      mTicketCode = VpnCommon.decryptInfo(encryptTicketCode, mContext);
    }
  }

  /**
   * Empties the whole preference file with a synchronous commit, so the next ticketAuthAvailable
   * call reloads "" and false from it.
   */
  public void clearTicketInfo() {
    mInited = false;
    mTicketEnable = false;
    mVpnAddress = null;
    mTicketCode = null;
    if (mContext != null) {
      SharedPreferences preferences = mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.clear().commit();
    }
  }

  /**
   * The enable flag is true only for the exact string "1". Values are written to preferences only
   * when ssl_enable is true. mInited is not set here, so if init has not run yet, the next
   * ticketAuthAvailable call replaces these in-memory values with the stored ones.
   */
  public void saveTicketInfo(boolean ssl_enable) {
    Log.info(TAG, "save ticket info");
    mTicketCode = GarsadexAuthForward.getInstance().getTicketInfo("auth.ticket.key");
    String ticketEnable = GarsadexAuthForward.getInstance().getTicketInfo("auth.ticketEnable.key");
    mVpnAddress = (String) SettingManager.getInstance().getGlobalValue("global_url");
    mTicketEnable = "1".equals(ticketEnable);
    if (ssl_enable && null != mContext) {
      SharedPreferences preferences = mContext.getSharedPreferences(TICKET_SP_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      // 保存时加密
      String codeEncrypt = VpnCommon.encryptInfo(mTicketCode, mContext);
      editor.putString(TICKET_VPN_ADDRESS, mVpnAddress);
      editor.putBoolean(TICKET_ENABLE, mTicketEnable);
      editor.putString(TICKET_CODE, codeEncrypt);
      // apply writes in the background, unlike the blocking commit in clearTicketInfo.
      editor.apply();
    }
  }

  /**
   * Returns true only when the address and code are both non-empty and the enable flag is set.
   */
  public boolean ticketAuthAvailable() {
    if (!mInited) init();
    if (!TextUtils.isEmpty(mVpnAddress) && !TextUtils.isEmpty(mTicketCode)) {
      return mTicketEnable;
    }
    return false;
  }

  @Override
  public void onAuthSuccess(AuthType authType, AuthManager.AuthResult authResult) {
    if (AuthType.AUTH_TYPE_TICKET != authType && AuthType.AUTH_TYPE_TWFID != authType) {
      Log.warn(TAG, "is not ticket auth");
      return;
    }
    Log.debug(TAG, "Ticket auth result:%s", authResult.toString());
    // Stores the twfid from the result under "twfid.twfid", the key that postTwfidAuthTask and
    // both start methods read back, so a ticket success also supplies the twfid for a later twfid
    // login.
    SettingManager.getInstance().set("twfid.twfid", authResult.twfid);

    // Both branches report AUTH_SUCCESS; they differ only in the log line.
    if (AuthType.AUTH_TYPE_TWFID == authType) {
      Log.info(TAG, "Twfid auth Success.");
      onLineTicketAuthResult(OnLineResult.AUTH_SUCCESS);
    } else {
      Log.info(TAG, "Ticket auth Success.");
      onLineTicketAuthResult(OnLineResult.AUTH_SUCCESS);
    }
  }

  @Override
  public void onAuthFailed(AuthType authType, int errCode, String errMsg) {
    Log.info(TAG, "Ticket auth[%s] failed. code:%d, notes:%s", authType.name(), errCode, errMsg);
    // Auth types other than ticket and twfid return here without clearing the running flags or
    // calling the callback.
    switch (authType) {
      case AUTH_TYPE_TICKET:
        // codeToMessage throws IllegalArgumentException for a ticket code outside 0 to 4.
        Log.info(TAG, String.format(Locale.getDefault(), "%s%d(%s)",
            "ticket认证失败,错误为", errCode, TicketErrorCode.codeToMessage(errCode)));
        break;
      case AUTH_TYPE_TWFID:
        Log.info(TAG, String.format(Locale.getDefault(), "%s%d(%s)",
            "twfid认证失败,错误为:", errCode, TwfidErrorCode.codeToMessage(errCode)));
        break;
      default:
        Log.warn(TAG, "is not ticket auth");
        return;
    }

    onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
  }

  @Override
  public void onShouldNextAuth(AuthType currentAuthType, AuthType nextAuthType) {

  }

  /**
   * Set when a flow starts and cleared by the cancel methods or by onLineTicketAuthResult; while
   * set, a second post of the same flow does nothing.
   */
  private boolean mTicketAuthTaskRunning = false;
  private boolean mTwfidAuthTaskRunning = false;
  public boolean isTwfidAuthTaskRunning() {
    return mTwfidAuthTaskRunning;
  }

  /**
   * The flag is cleared before AuthManager is cancelled and this listener is unregistered, and no
   * callback is called on this path.
   */
  public void cancelTwfidAuthTask() {
    if (mTwfidAuthTaskRunning) {
      Log.info(TAG, "Cancel Twfid Auth Task");
      mTwfidAuthTaskRunning = false;
      cancelTwfidAuth();
    }
  }

  private void cancelTwfidAuth() {
    Log.info(TAG, "cancelTwfidAuth");
    AuthManager.getInstance().cancel();
    AuthManager.getInstance().unregisterAuthListener(this);
  }

  @MainThread
  public void postTicketTask(LoginType loginType, TicketAuthCallback authCallback) {
    Log.info(TAG, "Post ticket task:%s", loginType.name());
    switch (loginType) {
      case TICKET_AUTH:
        postTicketAuthTask(authCallback);
        break;
      case TWFID_AUTH:
        postTwfidAuthTask(authCallback);
        break;
      default:
        Log.error(TAG, "Wrong Login Type");
        break;
    }
  }

  @MainThread
  public void postTicketTaskAndUnLock(LoginType loginType, TicketAuthCallback
      authCallback) {
    postTicketTask(loginType, authCallback);
  }

  public void cancelTicketAuthTask() {
    if (mTicketAuthTaskRunning) {
      Log.info(TAG, "Cancel Ticket Auth Task");
      mTicketAuthTaskRunning = false;
      cancelTicketAuth();
    }
  }

  private void cancelTicketAuth() {
    Log.info(TAG, "cancelTicketAuth");
    AuthManager.getInstance().cancel();
    AuthManager.getInstance().unregisterAuthListener(this);
  }

  public boolean isTicketAuthTaskRunning() {
    return mTicketAuthTaskRunning;
  }

  /**
   * The callback is stored before any check so that an immediate failure reaches it. Because
   * isTicketAuthEnable returns false, this method always reports AUTH_FAIL and never reaches
   * startTicketAuth. With no network, nothing is reported.
   */
  private void postTicketAuthTask(TicketAuthCallback authCallback) {
    mTicketAuthCallback = authCallback;
    if (!isTicketAuthEnable()) {
      Log.info(TAG, "Ticket Auth is off, no need execute task");
      onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
      return;
    }

    if (NetworkHelper.isNetworkAvailable(mContext)) {
      // The callback has already been replaced, so the result of the task that is running goes to
      // this newer callback.
      if (mTicketAuthTaskRunning) {
        Log.info(TAG, "Ticket auth task is running");
        return;
      }
      mTicketAuthTaskRunning = true;
      startTicketAuth();
    }
  }

  private void startTicketAuth() {
    Log.info(TAG, "ticket auth start ...");
    String url = (String) SettingManager.getInstance().getGlobalValue("global_host");
    String authorid = DeviceIDManger.getInstance().getMobileId();
    // Copied into final locals so the anonymous map initializers below can capture them.
    final String ticketCode = mTicketCode;
    final String twfid = (String) SettingManager.getInstance().get("twfid.twfid", "");
    Log.debug(TAG, "url:" + url + ", authorid:" + authorid + ", ticketCode:xxxx ");

    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(authorid) || TextUtils.isEmpty(ticketCode)) {
      onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
    } else {
      // The double-brace initializer builds an anonymous HashMap subclass. AuthManager is set up
      // with the host and version before the listener is registered and the auth is started.
      AuthManager.getInstance().initAuthInfo(url, new HashMap<String, String>() {
        {
          put("auth.version.key", "6.2.2.0");
        }
      });

      // Registering before startAuth lets this object receive onAuthSuccess or onAuthFailed for
      // this run.
      AuthManager.getInstance().registerAuthListener(this);
      AuthManager.getInstance().startAuth(AuthType.AUTH_TYPE_TICKET, new HashMap<String, String>() {
        {
          put("auth.ticket.key", ticketCode);
          put("auth.mobileid.key", authorid);
          put("auth.twfid.key", twfid);
        }
      });
    }
  }

  /**
   * Always false: the ticket flow fails at once, and handleTicketAuthSuccessEvent depends only on
   * mNativeTicketAuthResult.
   */
  public boolean isTicketAuthEnable() {
    return false;
  }

  /**
   * Needs a twfid stored by an earlier onAuthSuccess. Unlike the ticket flow, it reports AUTH_FAIL
   * when there is no network.
   */
  private void postTwfidAuthTask(TicketAuthCallback authCallback) {
    mTicketAuthCallback = authCallback;
    String twfid = (String) SettingManager.getInstance().get("twfid.twfid", "");
    if (TextUtils.isEmpty(twfid)) {
      Log.info(TAG, "Twfid is empty.");
      onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
      return;
    }

    if (NetworkHelper.isNetworkAvailable(mContext)) {
      if (mTwfidAuthTaskRunning) {
        Log.info(TAG, "Twfid auth task is running");
        return;
      }
      mTwfidAuthTaskRunning = true;
      startTwfidAuth();
    } else {
      onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
    }

  }

  /**
   * Both running flags are cleared before the switch, so even CONFIG_CHANGED frees them for the
   * next post. Example: a twfid success sets mOnLineTicketAuthResult to true and goes to
   * handleTicketAuthSuccessEvent, then startServices, where resetStatus runs and the callback gets
   * true.
   */
  private void onLineTicketAuthResult(OnLineResult reason) {
    Log.info(TAG, "onLineTicketAuthResult:" + reason);
    mTicketAuthTaskRunning = false;
    mTwfidAuthTaskRunning = false;
    switch (reason) {
      case AUTH_SUCCESS:
        mOnLineTicketAuthResult = true;
        break;
      case VERSION_UPDATE:
        mOnLineTicketAuthResult = false;
        break;
      case AUTH_FAIL:
        mOnLineTicketAuthResult = false;
        break;
      case CONFIG_CHANGED:
        Log.info(TAG, "Notify config has changed");
        // Returns without calling the callback.
        return;
    }
    Log.info(TAG, "OnLine ticket auth:" + mOnLineTicketAuthResult);
    if (!mOnLineTicketAuthResult) {
      mTicketAuthCallback.onTicketAuthResult(false);
    } else {
      handleTicketAuthSuccessEvent();
    }
  }

  /**
   * With isTicketAuthEnable false and mNativeTicketAuthResult true, the else branch always reaches
   * startServices.
   */
  private void handleTicketAuthSuccessEvent() {
    boolean enableTicketAuth = isTicketAuthEnable();
    Log.info(TAG, "Ticket enable:%s, OnLine result:%s, Native result:%s",
        enableTicketAuth, mOnLineTicketAuthResult, mNativeTicketAuthResult);
    if (enableTicketAuth) {
      if (mOnLineTicketAuthResult && mNativeTicketAuthResult) {
        startServices();
      }
    } else {
      if (mNativeTicketAuthResult) {
        startServices();
      }
    }
  }

  private void startServices() {
    Log.info(TAG, "start awork services");

    // Resets the online result before notifying, so the next run starts from false.
    resetStatus();

    mTicketAuthCallback.onTicketAuthResult(true);
  }

  private void resetStatus() {
    mOnLineTicketAuthResult = false;
  }

  /**
   * Follows the same steps as startTicketAuth but sends only the twfid and mobile id, with
   * AUTH_TYPE_TWFID.
   */
  private void startTwfidAuth() {
    Log.info(TAG, "twfid auth start ...");
    String url = (String) SettingManager.getInstance().getGlobalValue("global_host");
    String authorid = DeviceIDManger.getInstance().getMobileId();
    final String twfid = (String) SettingManager.getInstance().get("twfid.twfid", "");

    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(authorid) || TextUtils.isEmpty(twfid)) {
      onLineTicketAuthResult(OnLineResult.AUTH_FAIL);
    } else {
      AuthManager.getInstance().initAuthInfo(url, new HashMap<String, String>() {
        {
          put("auth.version.key", "6.2.2.0");
        }
      });

      AuthManager.getInstance().registerAuthListener(this);
      AuthManager.getInstance().startAuth(AuthType.AUTH_TYPE_TWFID, new HashMap<String,
          String>() {
        {
          put("auth.twfid.key", twfid);
          put("auth.mobileid.key", authorid);
        }
      });
    }
  }

}
