/*
 * Runs a VPN login as one shared object: each start*AuthLogin call checks its arguments and the
 * network, initialises the auth engine in mSFAuth with this object as its delegate, stores login
 * parameters, then hands the address to line selection. When a line is chosen, onSelectLineSuccess
 * posts vpnAddressInit to the main thread. The engine then reports back through vpnCallback, which
 * starts the auth step, asks the caller for a further factor through onLoginProcess, or finishes
 * the login, for L3VPN only after polling the tunnel. Every result is posted to the
 * LoginResultListener on the main looper, and the mIsCallBacked flag lets one result through per
 * attempt. Static status fields stop repeated status notifications, and BYPASS mode makes the
 * login calls report success at once and the auth, status and logout calls return early with
 * defaults.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.EnumHelperUtil;
import com.garsadex.ssl.easyapp.GarsadexNbAuth;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.AppStore;
import com.garsadex.ssl.l3vpn.service.DTGarsadexTunnelSocket;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkHelper;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.ticket.TicketAuthManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GarsadexAuthManager implements IVpnDelegate, SelectLineCallback {
	private static final String TAG = "GarsadexAuthManager";
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it, and
	 * every field below is shared by all callers.
	 */
	private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

	/**
	 * A single background thread runs every DetectTunnelOnlineTask in turn, so tunnel probes never
	 * overlap.
	 */
	public static final ExecutorService VPN_AUTH_TASK_EXECUTOR = Executors
			.newSingleThreadExecutor();

	/**
	 * Upper bound on tunnel probes per login. With DETECT_TUNNEL_DEFAULT_DELAY_MILLIS of 100
	 * between failed probes, 99 retries, at least about 9.9 seconds of delay, pass before success
	 * is reported anyway.
	 */
	private static final int DETECT_TUNNEL_MAX_COUNT = 100;
	private static final int DETECT_TUNNEL_DEFAULT_DELAY_MILLIS = 100;
	/**
	 * Probe counter kept in a static field; onPostExecute increments it and resets it to 0 only
	 * when it reports success.
	 */
	private static int mCurrentDetectTunnelCount = 0;

	/**
	 * Port used by vpnAddressInit when the URL names none, that is when URL.getPort returns -1.
	 */
	private static final int DEFAULT_PORT = 443;
	private static final String EXCEPTION_LOGIN_RESULT_LISTENER = "LoginResultListener should not be null.";
	private static final String EXCEPTION_RAND_CODE_LISTENER = "RandCodeListener should not be null.";
	private static final String EXCEPTION_STATUS_CHANGE_LISTENER = "StatusChangeListener should not be null.";
	/**
	 * Held weakly: if the caller drops its listener, every send helper only logs a warning and the
	 * result is lost, and the start and do methods throw SFException when this reference is
	 * missing or cleared.
	 */
	private WeakReference<LoginResultListener> mLoginResultListener = null;
	private WeakReference<RandCodeListener> mRandCodeListener = null;
	private Application mApplication = null;
	private GarsadexNbAuth mSFAuth = null;
	/**
	 * Last status and reason passed to status listeners; notifyStatusChanged and
	 * notifyTunnelStatusChanged compare against this pair so an unchanged pair is not sent twice.
	 */
	private static IConstants.VPNStatus sVpnStatus = IConstants.VPNStatus.VPNOFFLINE;
	private static ReasonCode sReasonCode = ReasonCode.STATUS_OTHER;
	/**
	 * Changed to BYPASS by enableByPassMode or initSdkMode; nothing in this class sets it back to
	 * COMMON.
	 */
	private IConstants.SdkMode mSdkMode = IConstants.SdkMode.COMMON;
	/** current VPN address */
	private String mAddress = "";
	/** host of the current VPN address */
	private String mHostStr = "";
	/**
	 * Auth type passed to doVPNAuth when the engine reports init success (event 1 in vpnCallback);
	 * each start method overwrites it: 1 for name and password, 0 for certificate, 16 for twfid,
	 * 11 for third party and 2048 for ticket.
	 */
	private int mLoginType = 17;
	/**
	 * vpnModeInit stores 1 for EASYAPP and 2 for any other mode; vpnCallback reads it to decide
	 * whether auth success ends the login at once (1) or waits for the tunnel.
	 */
	private int mVPNMode = 2;
	/**
	 * Sent to the engine as Auth.Connect.timeout by initCommonParams; setAuthConnectTimeOut keeps
	 * it positive.
	 */
	private int mAuthConnectTimeOut = 30;
	/**
	 * Password of the last name-and-password step; the one-argument doRenewPasswordAuth rejects a
	 * new password that is null or equal to it.
	 */
	private String mUserPassword = null;
	/**
	 * Locale string sent to the engine and to SettingManager; setDeviceLanguage maps ENGLISH to
	 * en_US and anything else, null included, to zh_CN.
	 */
	private String mDefaultLanguage = "zh_CN";
	/**
	 * Once disableAutoLogin sets it, it stays true, and initCommonParams passes it to both the
	 * engine and SettingManager on every later login.
	 */
	private boolean mAutoLoginOff = false;

	/**
	 * Binds the engine singleton once; all auth calls below go through mSFAuth.
	 */
	private GarsadexAuthManager() {
		mSFAuth = GarsadexNbAuth.getInstance();
	}

	public static GarsadexAuthManager getInstance() {
		return INSTANCE;
	}

	// 设置登录回调监听
	public GarsadexAuthManager setLoginResultListener(LoginResultListener l)
			throws SFException {
		// Only the latest listener is kept; null throws instead of clearing the one already set.
		if (l != null) {
			this.mLoginResultListener = new WeakReference<LoginResultListener>(
					l);
		} else {
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}
		return this;
	}

	// 设置图形验证码回调接口
	public GarsadexAuthManager setRandCodeListener(RandCodeListener l)
			throws SFException {
		if (l != null) {
			this.mRandCodeListener = new WeakReference<RandCodeListener>(l);
		} else {
			throw new SFException(EXCEPTION_RAND_CODE_LISTENER);
		}
		return this;
	}

	// 设置语言环境
	public GarsadexAuthManager setDeviceLanguage(
			IConstants.DeviceLanguage language) {
		// initCommonParams reads mDefaultLanguage when a login starts, so this must be called
		// before the start method to affect that login; Values.initStringsLanguage switches the
		// message strings right away.
		if (null == language) {
			Log.warn(TAG, "Language param is null.");
			mDefaultLanguage = "zh_CN";
		} else {
			switch (language) {
			case ENGLISH:
				mDefaultLanguage = "en_US";
				break;
			default:
				mDefaultLanguage = "zh_CN";
				break;
			}
		}
		Values.initStringsLanguage(mDefaultLanguage);
		return this;
	}

	// 设置认证超时时间，小于等于0时使用默认值30秒
	public GarsadexAuthManager setAuthConnectTimeOut(int connectTimeOut) {
		// Zero or a negative value falls back to 30; e.g. 0 gives 30, while 45 is kept as 45.
		if (connectTimeOut <= 0) {
			this.mAuthConnectTimeOut = 30;
		} else {
			this.mAuthConnectTimeOut = connectTimeOut;
		}
		return this;
	}

	// 设置日志输出级别
	public GarsadexAuthManager setLogLevel(IConstants.LogLevel level) {
		// WARN gives 5, ERROR 6, FATAL 7, and null or any other level 4; getLogLevel returns the
		// stored int.
		if (level == null) {
			mLogLevel = 4;
		} else {
			switch (level) {
			case WARN:
				mLogLevel = 5;
				break;
			case ERROR:
				mLogLevel = 6;
				break;
			case FATAL:
				mLogLevel = 7;
				break;
			default:
				mLogLevel = 4;
				break;
			}
		}
		return this;
	}

	// 添加L3VPN 白名单
	public GarsadexAuthManager addAllowedL3VPNApps(List<String> strApp) {
		// Adds the package names to AppStore's allowed list; there is no BYPASS check here, so it
		// applies in either mode.
		AppStore.getInstance().addWhiteAppList(strApp);
		return this;
	}

	// 关闭自动登录
	public GarsadexAuthManager disableAutoLogin() {
		this.mAutoLoginOff = true;
		return this;
	}

	// 获取日志输出级别
	protected int getLogLevel() {
		return mLogLevel;
	}

	// 获取twfid
	public String getSession() {
		// In BYPASS no engine session is used, so an empty string is returned; a null twfid from
		// the engine is also turned into an empty string.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return "";
		}

		String session = mSFAuth.getTwfid();
		if (null == session) {
			session = "";
		}
		return session;
	}

	// 改变VPN模式
	public void changeVpnMode(int mode) {
		// Only stores the value; the next start method's vpnModeInit overwrites it from its
		// VPNMode argument.
		mVPNMode = mode;
	}

	// 查询是工作模式
	public int getVpnMode() {
		return mVPNMode;
	}

	// 将辅助认证界面的结果转交给SDK
	public void onActivityResult(int requestCode, int resultCode) {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		// Passes the result of an auxiliary auth screen to the engine unchanged.
		mSFAuth.onActivityResult(requestCode, resultCode);
	}

	// 重新获取短信验证码
	public SmsMessage reacquireSmsCode() {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return new SmsMessage();
		}
		// A non-zero engine return means the resend failed and null is returned; on success the
		// phone number and countdown are read back through getAuthMessage(2). In BYPASS an empty
		// SmsMessage is returned instead.
		if (mSFAuth.vpnRegetSmsCodeBlock() != 0) {
			return null;
		}

		return (SmsMessage) getAuthMessage(2);
	}

	// 重新获取图形验证码
	public void reacquireRandCode() {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		// Failure is only logged; any new image arrives through vpnRndCodeCallback.
		if (GarsadexNbAuth.getInstance().vpnGetRndCode() == -1) {
			Log.warn(TAG, "reacquire rand code fail.");
		}
	}

	// 注册VPN状态改变回调接口，可注册多个
	public GarsadexAuthManager addStatusChangedListener(OnStatusChangedListener l)
			throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return this;
		}
		// Listeners are kept by StatusChangeManager, so several may be registered; in BYPASS the
		// call is ignored before null is even checked.
		if (l != null) {
			StatusChangeManager.getInstance().addStatusChangedListener(l);
		} else {
			throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
		}
		return this;
	}

	// VPN状态改变回调接口注销，解注册之前注册过的状态通知接口。
	public GarsadexAuthManager removeStatusChangedListener(OnStatusChangedListener l)
	        throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return this;
		}
		// As with adding, BYPASS returns before the null check, so a null listener throws only in
		// COMMON mode.
		if (l != null) {
			StatusChangeManager.getInstance().removeStatusChangedListener(l);
	} else {
		throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
	}
	return this;
	}

	// 注销VPN模块已注册的所有状态通知监听回调接口
	public GarsadexAuthManager clearStatusChangedListener() {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return this;
		}

		StatusChangeManager.getInstance().clearStatusChangedListener();
		return this;
	}

	/**
	 * 主动查询vpn状态
	 *
	 * @return
	 *         ：IConstants.VPNStatus.VPNONLINE（VPN在线),IConstants.VPNStatus.VPNOFFLINE（VPN不在线）
	 */
	public IConstants.VPNStatus queryStatus() {
		// In BYPASS VPNOFFLINE is returned, as no engine session is used.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			Log.info(TAG, "queryStatus sdkmode:" + mSdkMode);
			return IConstants.VPNStatus.VPNOFFLINE;
		}
		// Only engine status 12 maps to VPNONLINE; any other value is reported as offline.
		// notifyStatusChanged relies on this value to decide whether to notify.
		if (mSFAuth.queryVpnStatus() == 12) {
			return IConstants.VPNStatus.VPNONLINE;
		}
		return IConstants.VPNStatus.VPNOFFLINE;
	}

	// 修改登录密码，需要判断是否在线，如果不在线则无法调用该函数修改密码
	public ChangePasswordResult changePassword(String oldPwd, String newPwd) {

		// In BYPASS the new result is returned untouched; otherwise isSuccess starts false and
		// only the engine call can change it. Checks run in order: offline, then a null password,
		// then identical passwords, so an offline call with nulls reports CHANGE_PASSWORD_ILLEGAL.
		ChangePasswordResult result = new ChangePasswordResult();

		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return result;
		}
		result.isSuccess = false;

		if (queryStatus() == IConstants.VPNStatus.VPNOFFLINE) {
			result.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;
		} else {
			if (oldPwd == null || newPwd == null) {
				result.resultStr = Values.strings.CHANGE_PASSWORD_VALUE_EMPTY;
			} else {
				if (TextUtils.equals(oldPwd, newPwd)) {
					result.resultStr = Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
				} else {
					result = mSFAuth.changePassword(oldPwd, newPwd);
				}
			}
		}

		return result;
	}

	/********************************** Auth method **********************************************************************/
	// 用户名密码认证
	public void startPasswordAuthLogin(Application app, Activity context,
			final IConstants.VPNMode mode, URL url, String name, String password)
			throws SFException {
		// The Throwable puts the caller's stack into the log.
		Log.info(TAG, "startPasswordAuthLogin invoked", new Throwable());
		// Reopens the one-shot result gate so this attempt can deliver one result.
		mIsCallBacked = false;
		// initSdkMode runs first so an encapsulated app switches to BYPASS before the mode check,
		// and clearTicketInfo drops saved ticket data before a fresh credential login.
		initSdkMode(app);
		clearTicketInfo();
		// Without a reachable listener there is nowhere to post the outcome, so this throws
		// instead of calling sendFailedMessage.
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		// BYPASS reports success at once without contacting a server.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			sendSuccessMessage();
			return;
		}

		// A null application, activity or mode is reported with the URL-invalid code, the same
		// code used for a null URL.
		if (!checkVPNInitParameters(app, context, mode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		if (url == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		// An empty name fails, while an empty but non-null password is accepted; the network check
		// follows so no engine work starts offline.
		if (!TextUtils.isEmpty(name) && null != password) {
			if (!NetworkHelper.isNetworkConnected(app.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			try {
				// vpnModeInit must run before initCommonParams and setLoginParam, because it calls
				// mSFAuth.init with this object as the delegate.
				vpnModeInit(app, context, mode);
			} catch (SFException ex) {
				Log.error(TAG, Log.getExceptionContent(ex));
				sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
				return;
			}

			initCommonParams();

			mSFAuth.setLoginParam("NamePasswordAuth.name", name);
			mSFAuth.setLoginParam("NamePasswordAuth.password", password);
			// Type 1 is what doVPNAuth sends once vpnCallback reports init success; the password
			// is kept for the renew-password check.
			mLoginType = 1;
			mApplication = app;
			mUserPassword = password;
			// dealVPNAddress records mAddress and mHostStr first, and onSelectLineSuccess later
			// saves the selection under that mAddress.
			startVpnLine(dealVPNAddress(url));
		} else {
			sendFailedMessage(ErrorCode.SF_ERROR_PASSWOR_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_PASSWOR_INVALID));
		}
	}

	// 证书认证  单因子认证（证书认证）。
	public void startCertificateAuthLogin(Application app, Activity context,
			final IConstants.VPNMode mode, URL url, String filePath,
			String pwd) throws SFException {
		Log.info(TAG, "startCertificateAuthLogin invoked", new Throwable());
		mIsCallBacked = false;

		initSdkMode(app);
		clearTicketInfo();
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			sendSuccessMessage();
			return;
		}

		if (!checkVPNInitParameters(app, context, mode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		if (url == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		// Same sequence as the password login, except that an empty path or null password fails
		// with SF_ERROR_AUTH_PARAM_EMPTY, and mUserPassword is left unchanged.
		if (!TextUtils.isEmpty(filePath) && null != pwd) {
			if (!NetworkHelper.isNetworkConnected(app.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}
			try {
				vpnModeInit(app, context, mode);
			} catch (SFException ex) {
				Log.error(TAG, Log.getExceptionContent(ex));
				sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
				return;
			}

			initCommonParams();

			mSFAuth.setLoginParam("CertAuth.Certs.P12File", filePath);
			mSFAuth.setLoginParam("CertAuth.Certs.PassWord", pwd);
			mLoginType = 0;
			mApplication = app;

			startVpnLine(dealVPNAddress(url));
		} else {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		}
	}

	// Session认证  单因子认证（twfid）。
	public void startSessionAuthLogin(Application app, Activity context,
			final IConstants.VPNMode mode, URL url, String twfid)
			throws SFException {
		mIsCallBacked = false;

		initSdkMode(app);
		clearTicketInfo();
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			sendSuccessMessage();
			return;
		}

		if (!checkVPNInitParameters(app, context, mode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		if (url == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		// Here the empty-parameter check comes before the network check, so a missing twfid is
		// reported even when offline.
		if (TextUtils.isEmpty(twfid)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
			return;
		}

		if (!NetworkHelper.isNetworkConnected(app.getApplicationContext())) {
			Log.info(TAG, "Network is not enable.");
			sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
			return;
		}

		try {
			vpnModeInit(app, context, mode);
		} catch (SFException ex) {
			Log.error(TAG, Log.getExceptionContent(ex));
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
			return;
		}

		initCommonParams();

		mSFAuth.setLoginParam("TwfidAuth.twfid", twfid);
		mLoginType = 16;
		mApplication = app;

		startVpnLine(dealVPNAddress(url));
	}

	// 第三方认证
	public void startThirdPartyAuthLogin(Application app, Activity context,
			final IConstants.VPNMode mode, URL url, String type, String authInfo)
			throws SFException {
		// The log line carries the URL and the type but not authInfo.
		Log.info(TAG, "startThirdPartyAuthLogin, addresss:" + url
				+ ", type:" + type);
		mIsCallBacked = false;

		initSdkMode(app);
		clearTicketInfo();
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			Log.info(TAG, "startThirdPartyAuthLogin sdkMode is bypass");
			sendSuccessMessage();
			return;
		}

		if (!checkVPNInitParameters(app, context, mode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			Log.info(TAG, "checkVPNInitParameters is false");
			return;
		}

		if (url == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			Log.info(TAG, "checkVPNInitParameters is false");
			return;
		}

		if (TextUtils.isEmpty(authInfo)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
			Log.info(TAG, "authInfo is null");
			return;
		}

		if (!NetworkHelper.isNetworkConnected(app.getApplicationContext())) {
			Log.info(TAG, "Network is not enable.");
			sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
			return;
		}

		try {
			Log.info(TAG, "vpnModeInit start:" + mode);
			vpnModeInit(app, context, mode);
		} catch (SFException ex) {
			Log.error(TAG, Log.getExceptionContent(ex));
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
			return;
		}

		initCommonParams();
		// type is not checked, so it may be null or empty; only authInfo is required.
		mSFAuth.setLoginParam("CodeAuth.type", type);
		mSFAuth.setLoginParam("CodeAuth.info", authInfo);
		mLoginType = 11;
		mApplication = app;

		startVpnLine(dealVPNAddress(url));
	}

	// Ticket认证
	public void startTicketAuthLogin(Application app, Activity context,
			final IConstants.VPNMode mode) throws SFException {
		// Unlike the other start methods this does not clear ticket data, since it reads the saved
		// ticket; TicketAuthManager.init runs before the availability check.
		mIsCallBacked = false;

		initSdkMode(app);
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			sendSuccessMessage();
			return;
		}
		TicketAuthManager.getInstance().init();
		// An unusable ticket is reported with the URL-invalid code, the same as bad init
		// parameters.
		if (!checkVPNInitParameters(app, context, mode)
				|| !ticketAuthAvailable()) {
			Log.info(TAG, "ticket auth invalid");
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_URL_INVALID));
			return;
		}

		if (!NetworkHelper.isNetworkConnected(app.getApplicationContext())) {
			Log.info(TAG, "Network is not enable.");
			sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
			return;
		}

		try {
			vpnModeInit(app, context, mode);
		} catch (SFException ex) {
			Log.error(TAG, Log.getExceptionContent(ex));
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
			return;
		}

		// The saved ticket supplies both the key and the server address, so this method takes no
		// URL.
		String ticketCode = TicketAuthManager.getInstance().getmTicketCode();
		String vpnAddress = TicketAuthManager.getInstance().getmVpnAddress();

		initCommonParams();

		mSFAuth.setLoginParam("auth.ticket.key", ticketCode);
		mLoginType = 2048;
		mApplication = app;
		URL url = null;
		try {
			String vpnUrl;
			if (!vpnAddress.startsWith(HTTPS_ADDRESS_START)
					&& !vpnAddress.startsWith(HTTP_ADDRESS_START)) {
				vpnUrl = String.format(Locale.getDefault(),
						HTTPS_ADDRESS_FORMAT, vpnAddress);
			} else {
				vpnUrl = vpnAddress;
			}
			url = new URL(vpnUrl);
		} catch (MalformedURLException exception) {
			Log.error(TAG, "vpn address invalid");
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
			return;
		}

		startVpnLine(dealVPNAddress(url));
	}

	// ticket认证是否可用
	public boolean ticketAuthAvailable() {
		// False in BYPASS; otherwise TicketAuthManager decides.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return false;
		}
		return TicketAuthManager.getInstance().ticketAuthAvailable();
	}

	// 启用ByPass功能
	public void enableByPassMode() {
		// One-way switch; afterwards the start methods report success without contacting a server.
		mSdkMode = IConstants.SdkMode.BYPASS;
	}

	/********************************** Auth method end **********************************************************************/

	private void initCommonParams() {
		// Called by every start method after vpnModeInit and before the method-specific
		// parameters, so each login picks up the current timeout, auto-login flag and language.
		mSFAuth.setLoginParam("Auth.Connect.timeout",
				String.valueOf(mAuthConnectTimeOut));
		mSFAuth.setLoginParam("GarsadexSdk.AutoLogin.Off.Key",
				String.valueOf(mAutoLoginOff));
		mSFAuth.setLoginParam("Auth.Device.language", mDefaultLanguage);
		SettingManager.getInstance().setGlobalValue(
				"global_auto_login_off", mAutoLoginOff);
		SettingManager.getInstance().setGlobalValue(
				"global_language", mDefaultLanguage);
	}

	private void initSdkMode(Context context) {
		// Only ever switches to BYPASS; it runs at the start of every start method.
		if (VpnCommon.isEncapsulationApp(context)) {
			mSdkMode = IConstants.SdkMode.BYPASS;
		}
	}

	// 图形验证
	public void doRandCodeAuth(String randCodeReply) throws SFException {
		// The do methods answer a step requested through onLoginProcess, so they rely on
		// mApplication having been set by a start method; the listener check comes after the
		// BYPASS return.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		// An empty captcha reply fails without contacting the server.
		if (TextUtils.isEmpty(randCodeReply)) {
			Log.error(TAG, "the graphic code is not set.");
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("NamePasswordAuth.svpn_rand_code",
					randCodeReply);
			// Type 22 sends the captcha with the stored name and password; doVPNAuth turns it into
			// type 1 for the engine, and when success comes back as type 22 during a login other
			// than type 1, vpnCallback replays mLoginType.
			doVPNAuth(22);
		}
	}

	// 用户名+密码
	public void doPasswordAuth(String user, String pwd) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (TextUtils.isEmpty(user) || (null == pwd)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}
			// Stored so a later one-argument doRenewPasswordAuth can reject the same password
			// again.
			mUserPassword = pwd;
			mSFAuth.setLoginParam("NamePasswordAuth.name", user);
			mSFAuth.setLoginParam("NamePasswordAuth.password", pwd);
			doVPNAuth(1);
		}
	}

	// Certificate认证
	public void doCertificateAuth(String filePath, String password)
			throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (TextUtils.isEmpty(filePath) || (null == password)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("CertAuth.Certs.P12File", filePath);
			mSFAuth.setLoginParam("CertAuth.Certs.PassWord", password);
			// Type 0 resends certificate auth with the new file and password.
			doVPNAuth(0);
		}
	}

	// 短信认证码
	public void doSMSAuth(String smsAuthCode) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}

		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (TextUtils.isEmpty(smsAuthCode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("Message.Auth.Code", smsAuthCode);
			// Types 2, 6 and 7, used by this and the next two methods, are accepted by the second
			// group in doVPNAuth.
			doVPNAuth(2);
		}
	}

	// Radius认证
	public void doRadiusAuth(String reply) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (TextUtils.isEmpty(reply)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}
			mSFAuth.setLoginParam("Challenge.Auth.Reply", reply);
			doVPNAuth(6);
		}
	}

	// Token认证
	public void doTokenAuth(String tokenAuthCode) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (TextUtils.isEmpty(tokenAuthCode)) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("Token.Auth.Code", tokenAuthCode);
			doVPNAuth(7);
		}
	}

	// 重置密码
	public void doRenewPasswordAuth(String renewPassword) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}

		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		// Compares with mUserPassword, which only startPasswordAuthLogin and doPasswordAuth set;
		// if neither ran it is null and the call fails with SF_ERROR_AUTH_PARAM_EMPTY. Type 18
		// sends only the new password.
		if (mUserPassword == null || renewPassword == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else if (TextUtils.equals(mUserPassword, renewPassword)) {
			sendFailedMessage(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication
					.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("NamePasswordAuth.password.new", renewPassword);
			doVPNAuth(18);
		}
	}

	/**
	 * Here the caller supplies the old password itself: both passwords are sent, type 20 is used
	 * instead of 18, and mUserPassword is neither read nor updated.
	 */
	public void doRenewPasswordAuth(String oldPassword ,String newPassword) throws SFException {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}

		if (null == mLoginResultListener || null == mLoginResultListener.get()) {
			Log.warn(TAG, "LoginResultListener is null");
			throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
		}

		mIsCallBacked = false;

		if (oldPassword == null || newPassword == null) {
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY));
		} else if (TextUtils.equals(oldPassword, newPassword)) {
			sendFailedMessage(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD));
		} else {
			if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext())) {
				Log.info(TAG, "Network is not enable.");
				sendFailedMessage(ErrorCode.SF_ERROR_NET_INVALID,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_NET_INVALID));
				return;
			}

			mSFAuth.setLoginParam("NamePasswordAuth.password", oldPassword);
			mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);
			doVPNAuth(20);
		}
	}

	/********************************** Renew method end **********************************************************************/

	// VPN初始化参数检查
	private boolean checkVPNInitParameters(Application app, Activity context,
			IConstants.VPNMode mode) {
		// Only checks for nulls; each caller checks its URL separately.
		if ((app == null) || (context == null)) {
			Log.error(TAG, "Application or context should not be null.");
			return false;
		}

		if (null == mode) {
			Log.error(TAG, "VPN type is invlid.");
			return false;
		}

		return true;
	}

	// VPN初始化，设置VPN工作模式（1：EasyApp，2：L3VPN）
	private void vpnModeInit(Application app, Activity context,
			IConstants.VPNMode mode) throws SFException {
		// Any mode other than EASYAPP is stored as 2.
		if (mode == IConstants.VPNMode.EASYAPP) {
			mVPNMode = 1;
		} else {
			mVPNMode = 2;
		}

		// Registers this object as the delegate, so vpnCallback, vpnRndCodeCallback and
		// vpnStatusCallback receive engine events from here on.
		mSFAuth.init(app, context, this, mVPNMode);
	}

	// vpnip地址初始化
	final void vpnAddressInit(final String url) {
		try {
			String vpnUrl;
			if (!url.startsWith(HTTPS_ADDRESS_START)
					&& !url.startsWith(HTTP_ADDRESS_START)) {
				vpnUrl = String.format(Locale.getDefault(),
						HTTPS_ADDRESS_FORMAT, url);
			} else {
				vpnUrl = url;
			}

			URL URLAddress = new URL(vpnUrl);
			long hostLong = VpnCommon.ipToLong(URLAddress.getHost());
			int port = URLAddress.getPort() < 0 ? DEFAULT_PORT : URLAddress
					.getPort();
			// A false return is reported as an init error; success is not reported here but
			// arrives later as event 1 in vpnCallback, which starts the auth step.
			boolean retval = mSFAuth.vpnInit(hostLong, port);
			if (!retval) {
				Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());
				sendFailedMessage(
						ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
						SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
				return;
			}
		} catch (MalformedURLException e) {
			Log.error(TAG, "Malformed URL Error, ", e);
			sendFailedMessage(ErrorCode.SF_ERROR_ADDRESS_FORMAT,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_ADDRESS_FORMAT));
		}
	}

	/**
	 * 退出登录
	 */
	public void vpnLogout() {
		// Clears ticket data, stops network monitoring if a start method set mApplication, and
		// cancels the pending CONNECT line-selection task before the engine logout.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		clearTicketInfo();
		if (mApplication != null) {
			NetworkMonitor.getInstance().stopMonitor(mApplication);
		}
		LineSelectionModel.getInstance().doCancelLineTask(LineSelectionTask.TaskType.CONNECT);
		mSFAuth.vpnLogout();
	}

	@Override
	public void vpnCallback(int event, int authType) {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		// The error code, error text and auth message are read up front, and empty text becomes
		// "", so every branch can use them without null checks.
		ErrorCode errCode = EnumHelperUtil.getByIntegerCode(ErrorCode.class,
				"value", mSFAuth.vpnGetErrorCode());
		String errInfo = mSFAuth.vpnGeterr();
		if (TextUtils.isEmpty(errInfo)) {
			errInfo = "";
		}
		String authMsg = mSFAuth.vpnGetAuthMessage();
		if (TextUtils.isEmpty(authMsg)) {
			authMsg = "";
		}
		switch (event) {
		case -2: // 初始化失败
			Log.info(TAG, "init vpn fail, error info:" + errInfo
					+ Log.getTimestamp());
			sendFailedMessage(errCode, errInfo);
			break;

		case 1: // 初始化成功
			Log.info(TAG,
					"vpn init success, current vpn status is "
							+ mSFAuth.vpnQueryStatus());
			Log.info(TAG, "VPN初始化成功,开始认证流程..." + Log.getTimestamp());
			// Starts the auth step with the type set by the start method.
			doVPNAuth(mLoginType);
			updateLoginProgressInfo(LoginProgress.LOGIN_INIT_OK_BEGIN_AUTH);
			break;
		case 5: // L3VPN启动成功
			Log.info(TAG, "L3VPN startup successful.");
			break;
		case -3: // L3VPN启动失败
			Log.info(TAG, "L3VPN failed to start, error:" + errInfo);
			sendFailedMessage(ErrorCode.SF_ERROR_START_L3VPN_FAILED,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_START_L3VPN_FAILED));
			break;
		case -1: // 认证失败
			Log.info(TAG, "vpn auth fail, error info:" + errInfo);
			// For ticket login (2048), a ticket-failure text clears the saved ticket so it is not
			// used again.
			if (authType == 2048) {
				if (errInfo.contains(Values.strings.AUTH_TICKET_FAILED)) {
					clearTicketInfo();
				}
			}
			// When the forced password change (18) fails with the force-change text, the message
			// is that text plus the engine's password policy on a new line; otherwise the engine
			// text is passed through, with the auth message as third argument.
			sendFailedMessage(
					errCode,
					(authType == 18)
							&& errInfo.contains(
									Values.strings.FORCE_CHANGE_PASSWORD_ERROR) ? Values.strings.FORCE_CHANGE_PASSWORD_ERROR
							+ "\n" + mSFAuth.getPasswordPolicy() : errInfo,
					authMsg);

			break;
		case 2: // 认证成功
			// For type 17 success in mode 1 the login is finished and reported now; in mode 2
			// success waits for the type-100 tunnel event. The ticket is saved in both cases.
			if (17 == authType) {
				Log.info(TAG, "welcome to garsadex sslvpn!");
				updateLoginProgressInfo(LoginProgress.LOGIN_START_AUTH_OK_BEGIN_START_SERVER);
				if (1 == mVPNMode) {
					notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
					sendSuccessMessage();
				} else {
					Log.info(TAG, "VPN认证成功,开始启动L3VPN服务..." + Log.getTimestamp());
				}
				saveTicketInfo(true);
			} else if (100 == authType) {
				// Success is reported only after waitForDetectTunnelSuccess has probed the VPN
				// domain.
				Log.info(TAG, "L3VPN tunnel OK!" + Log.getTimestamp());
				updateLoginProgressInfo(LoginProgress.LOGIN_START_SERVER_TUNNEL_OK);
				waitForDetectTunnelSuccess();
			} else if (22 == authType && 1 != mLoginType) {
				// A captcha success during a login of another type replays that original type.
				doVPNAuth(mLoginType);
			} else {
				// Any other type is a further factor: the caller gets onLoginProcess with its
				// prompt data, e.g. type 2 carries phone number and countdown, and answers through
				// the matching do method.
				Log.info(TAG,
						"auth success, and need next auth, next auth type is "
								+ authType);
				sendProcessMessage(authType, getAuthMessage(authType));
			}
			break;
		case 3: // 下线
			// Logout goes only to status listeners, not to the login listener.
			notifyStatusChanged(ReasonCode.STATUS_USER_LOGOUT.value(), "");
			break;

		case -5: // 自动重新登录
			Log.info(TAG, "L3VPN relogin.");
			break;

		case 4: // 认证取消
			Log.info(TAG, "vpn auth cancel.");
			// A cancelled auth is reported with the generic other-error code.
			sendFailedMessage(ErrorCode.SF_ERROR_OTHER_ERROR,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_OTHER_ERROR));
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the VPN domain once and posts a runnable on the calling thread's looper. The runnable
	 * starts a probe task and passes itself along, so a failed probe can post the same runnable
	 * again and start a new task after the delay.
	 */
	private void waitForDetectTunnelSuccess() {
		final String vpnDomain = SystemConfiguration.getInstance()
				.getVpnDomain();
		final Handler handler = new Handler(Looper.myLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				new DetectTunnelOnlineTask(handler, this)
						.executeOnExecutor(VPN_AUTH_TASK_EXECUTOR, vpnDomain);
			}
		});
	}

	interface DNSCallback {
		void doAfterDNSTask(boolean success, String result);
	}

	/**
	 * doInBackground runs the probe on VPN_AUTH_TASK_EXECUTOR, and onPostExecute decides between
	 * success and another try.
	 */
	class DetectTunnelOnlineTask extends AsyncTask<String, Void, Boolean> {

		private Handler mMainHandler = null;
		private Runnable mRunnable = null;

		public DetectTunnelOnlineTask(Handler mainHandler, Runnable r) {
			mMainHandler = mainHandler;
			mRunnable = r;
		}

		@Override
		protected Boolean doInBackground(String... vpnDomain) {
			// Starts as true, so if detectTunnel throws, the exception is logged and the probe
			// counts as online; no argument or more than one domain counts as offline.
			Boolean online = true;
			if (vpnDomain != null) {
				if (vpnDomain.length == 1) {
					String vpnHost = vpnDomain[0];
					try {
						Log.info(TAG, "vpnHost: " + vpnHost);
						online = DTGarsadexTunnelSocket.detectTunnel(vpnHost);
					} catch (Exception ex) {
						Log.error(TAG, "detect online with an exception", ex);
					}
				} else {
					online = false;
				}
			} else {
				online = false;
			}
			return online;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Counts every probe, online or not. An online probe or the 100th attempt reports
			// success; e.g. offline on attempts 1 to 99 gives 99 retries 100 ms apart, and attempt
			// 100 succeeds anyway. The counter is reset only here.
			mCurrentDetectTunnelCount++;
			Log.info(TAG, "detectTunnel count=" + mCurrentDetectTunnelCount
					+ " online=" + result);
			if (mCurrentDetectTunnelCount >= DETECT_TUNNEL_MAX_COUNT || result) {
				Log.info(TAG, "detect tunnel online ok!" + Log.getTimestamp());
				// 探测成功或达到最大探测次数，均按登录成功处理
				notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
				sendSuccessMessage();
				mCurrentDetectTunnelCount = 0;
			} else {
				mMainHandler
						.postDelayed(mRunnable, DETECT_TUNNEL_DEFAULT_DELAY_MILLIS);
			}
		}
	}

	/**
	 * Passes the flag straight to TicketAuthManager; vpnCallback calls this with true after
	 * type-17 success.
	 */
	private void saveTicketInfo(boolean flag) {
		Log.info(TAG, "save ticket info");
		TicketAuthManager.getInstance().saveTicketInfo(flag);
	}

	private void clearTicketInfo() {
		Log.info(TAG, "clear ticket info");
		TicketAuthManager.getInstance().clearTicketInfo();
	}

	/**
	 * Sends only when the live status or the reason differs from the last sent pair. The status is
	 * queried from the engine now, and the listener call is posted to the main thread with the
	 * captured values; the static pair is updated before that runnable runs, and
	 * STATUS_VPNINFO_ERROR also logs out.
	 */
	private void notifyStatusChanged(int reasonCode, String reasonDes) {
		final IConstants.VPNStatus vpnStatus = queryStatus();
		final ReasonCode reason = ReasonCode.valueOf(reasonCode);
		if (vpnStatus != sVpnStatus || sReasonCode != reason) {
			Log.info(TAG, "sVpnStatus:" + sVpnStatus + " vpnStatus:"
					+ vpnStatus + " current Threadid: "
					+ android.os.Process.myTid());
			final StatusChangedReason reasonInfo = new StatusChangedReason();
			reasonInfo.reasonCode = reason;
			reasonInfo.reasonDes = reasonDes;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					StatusChangeManager.getInstance().notifyStatusListener(
							vpnStatus, reasonInfo);
				}
			});
			sVpnStatus = vpnStatus;
			sReasonCode = reason;
			switch (reasonInfo.reasonCode) {
			// VPN信息错误时退出认证
			case STATUS_VPNINFO_ERROR:
				vpnLogout();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Maps tunnel states to public statuses and ignores any other state. The reason is
	 * STATUS_TUNNEL_RECONNECTED on each sent notification, so a repeat of the same status with
	 * that reason is dropped, and a move from offline to reconnecting is not reported and leaves
	 * the stored pair unchanged.
	 */
	private void notifyTunnelStatusChanged(VpnStatus currentStatus) {
		IConstants.VPNStatus vpnStatus;
		switch (currentStatus) {
		case VPN_STATUS_CONNECTED:
			vpnStatus = IConstants.VPNStatus.VPNONLINE;
			break;
		case VPN_STATUS_RECONNECTING:
			vpnStatus = IConstants.VPNStatus.VPNRECONNECTED;
			break;
		case VPN_STATUS_DISCONNECTED:
			vpnStatus = IConstants.VPNStatus.VPNOFFLINE;
			break;
		default:
			return;
		}
		if (sVpnStatus != vpnStatus
				|| sReasonCode != ReasonCode.STATUS_TUNNEL_RECONNECTED) {
			// 如果之前是断线状态那重连未登录状态就不通知
			if (sVpnStatus == IConstants.VPNStatus.VPNOFFLINE
					&& vpnStatus == IConstants.VPNStatus.VPNRECONNECTED) {
				return;
			}
			Log.info(TAG, "sVpnStatus: " + sVpnStatus + " vpnStatus: "
					+ vpnStatus + " current Threadid: "
					+ android.os.Process.myTid());
			sVpnStatus = vpnStatus;
			sReasonCode = ReasonCode.STATUS_TUNNEL_RECONNECTED;
			final StatusChangedReason reasonInfo = new StatusChangedReason();
			reasonInfo.reasonCode = ReasonCode.STATUS_TUNNEL_RECONNECTED;
			reasonInfo.reasonDes = "";

			final IConstants.VPNStatus vpnStatusTmp = vpnStatus;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					StatusChangeManager.getInstance().notifyStatusListener(
							vpnStatusTmp, reasonInfo);
				}
			});
		}
	}

	/**
	 * Builds prompt data for onLoginProcess: phone number and countdown for 2, challenge text for
	 * 6, password policy for 18 and 20, and null for any other type.
	 */
	private BaseMessage getAuthMessage(int authType) {
		BaseMessage message = null;
		switch (authType) {
		case 2: // 短信认证
			SmsMessage smsMessage = new SmsMessage();
			smsMessage.phoneNum = mSFAuth.getSmsPhoneNum();
			smsMessage.countDown = Integer
					.parseInt(mSFAuth.getSmsCountDown());
			message = smsMessage;
			break;
		case 6: // Radius认证
			ChallengeMessage challengeMessage = new ChallengeMessage();
			challengeMessage.challengeMsg = mSFAuth
					.getChallengeMessage();
			message = challengeMessage;
			break;
		case 18: // 强制修改密码
		case 20: // 修改密码
			ChangePswMessage changePswMessage = new ChangePswMessage();
			changePswMessage.policyMsg = mSFAuth.getPasswordPolicy();
			message = changePswMessage;
			break;
		default:
			break;
		}

		return message;
	}

	/**
	 * Decodes the captcha bytes into a Drawable and calls the listener directly, without posting
	 * to mainHandler; null data or a missing listener is only logged.
	 */
	@Override
	public void vpnRndCodeCallback(byte[] rndCodeData) {

		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		if (mRandCodeListener != null) {
			RandCodeListener randCodeListener = mRandCodeListener.get();
			if (randCodeListener != null) {
				if (rndCodeData != null) {
					InputStream rndCodeStream = new ByteArrayInputStream(
							rndCodeData);
					Drawable rndCodeDrawable = Drawable.createFromStream(
							rndCodeStream, "rand_code");
					randCodeListener.onShowRandCode(rndCodeDrawable);
				} else {
					Log.error(TAG, "Randcode data is empty");
				}
			} else {
				Log.warn(TAG, "RandCodeListener is null");
			}
		} else {
			Log.warn(TAG, "RandCodeListener is null");
		}
	}

	public void statusChangedCallback(int cause) {
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		// Forwards an engine reason code with an empty description; the dedup in
		// notifyStatusChanged still applies.
		notifyStatusChanged(cause, "");
	}

	// 进行认证
	private void doVPNAuth(int authType) {
		// Only listed types reach the engine. The do-while(false) serves as a block that break can
		// leave: a match in either switch breaks out to the login call, and missing both reports
		// SF_ERROR_AUTH_TYPE_UNSPPORT. E.g. 7 misses the first switch, matches the second and goes
		// on; 17 matches neither and fails.
		if (mSdkMode == IConstants.SdkMode.BYPASS) {
			return;
		}
		Log.info(TAG, "start certification:" + authType);

		boolean isAllowAuth = false;
		do {
			switch (authType) {
			case 3:
			case 1:
			case 18:
			case 20:
			case 16:
			case 11:
			case 2048:
			case 22:
				isAllowAuth = true;
				break;
			}

			if (isAllowAuth) {
				break;
			}

			switch (authType) {
			case 0:
			case 6:
			case 7:
			case 2:
				isAllowAuth = true;
				break;
			}

			if (isAllowAuth) {
				break;
			}

			Log.error(TAG, "incorrect authentication type.");
			sendFailedMessage(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT));
			return;
		} while (false);

		if (authType == 22) {
			// 图片校验时就是用户密码方式
			authType = 1;
		}
		// A false return is reported at once with the engine's error code and text; on true
		// nothing is reported here, and the outcome is left to later engine events in vpnCallback.
		boolean bRet = mSFAuth.vpnLogin(authType);
		if (!bRet) {
			Log.warn(TAG, "authentication failed.");
			sendFailedMessage(EnumHelperUtil.getByIntegerCode(
					ErrorCode.class, "value",
					mSFAuth.vpnGetErrorCode()),
					mSFAuth.vpnGeterr() == null ? "" : mSFAuth.vpnGeterr());
		}
	}

	/**
	 * Needs mApplication, which every start method sets just before calling this. The CONNECT task
	 * gets this object as its callback, so the result returns in onSelectLineSuccess or
	 * onSelectLineFailed.
	 */
	private void startVpnLine(String url) {
		Log.info(TAG, "开始选路..." + Log.getTimestamp());
		updateLoginProgressInfo(LoginProgress.LOGIN_START_SELECT_LINE);
		LineSelectionModel.getInstance().init(
				mApplication.getApplicationContext());
		LineSelectionModel.getInstance().postLineSelectTask(url,
				LineSelectionTask.TaskType.CONNECT, this, null);
	}

	@Override
	public void onSelectLineSuccess(final LineResult result, boolean needDNS) {
		// A null result or empty selectUrl is treated as failure even on the success path. The
		// selection is saved under mAddress, the address the caller gave, and only then is
		// vpnAddressInit posted to the main thread with result.vpnAddress.
		if (result != null && !TextUtils.isEmpty(result.selectUrl)) {
			Log.info(TAG, "Select Line Success, url:" + result.selectUrl);
			Log.info(TAG, "选路成功,开始初始化VPN...!" + Log.getTimestamp());
			boolean isSaved = LineSelectionModel.getInstance().saveSelectInfo(
					mAddress, result);
			if (isSaved) {
				Log.info(TAG, "saveSelectInfo result:" + isSaved);
				updateLoginProgressInfo(LoginProgress.LOGIN_SELECT_LINE_OK_BEGIN_INIT);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.info(TAG, "start vpnAddressInit");
						vpnAddressInit(result.vpnAddress);
						Log.info(TAG, "end vpnAddressInit");
					}
				});
			} else {
				Log.info(TAG, "Save select line info failed.");
				sendFailedMessage(
						ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
						SFError.getErrorDesc(
								ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
			}
		} else {
			Log.warn(TAG, "select line success,but the address is empty");
			sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
					SFError.getErrorDesc(ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
		}
	}

	@Override
	public void onSelectLineFailed(int errorCode) {
		Log.error(TAG, "Select Line Failed:" + errorCode);
		Log.info(TAG, "选路失败!" + Log.getTimestamp());
		// Maps selection error codes to public error codes; -3 and any unknown code both give
		// SF_ERROR_SELECT_LINE_FAILED.
		switch (errorCode) {
		case -1:
			sendFailedMessage(ErrorCode.SF_ERROR_URL_INVALID,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_URL_INVALID));
			break;
		case -2:
			sendFailedMessage(ErrorCode.SF_ERROR_CONNECT_VPN_FAILED,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_CONNECT_VPN_FAILED));
			break;
		case -4:
			sendFailedMessage(ErrorCode.SF_ERROR_ADDRESS_FORMAT,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_ADDRESS_FORMAT));
			break;
		case -3:
			sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
			break;
		case -5:
			sendFailedMessage(ErrorCode.SF_ERROR_OUT_OF_MEMORY,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_OUT_OF_MEMORY));
			break;
		case -6:
			sendFailedMessage(ErrorCode.SF_ERROR_DOMAN_RESOLVE_FAILED,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_DOMAN_RESOLVE_FAILED));
			break;
		default:
			sendFailedMessage(ErrorCode.SF_ERROR_SELECT_LINE_FAILED,
					SFError.getErrorDesc(
							ErrorCode.SF_ERROR_SELECT_LINE_FAILED));
			break;
		}
	}

	// 记录vpn地址及主机名，返回地址字符串
	String dealVPNAddress(URL vpnUrl) {
		// Stores the host and the full URL text; the returned string is what line selection
		// receives.
		mHostStr = vpnUrl.getHost();
		mAddress = vpnUrl.toString();
		return mAddress;
	}

	/**
	 * Every listener callback is posted here, so it runs on the main thread whichever thread the
	 * engine or line selection called from.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * This form reports an empty auth message. The listener is resolved now, but mIsCallBacked is
	 * tested inside the posted runnable, so the first result posted wins and later ones in the
	 * same attempt are dropped.
	 */
	private void sendFailedMessage(final ErrorCode errCode,
			final String errInfo) {
		if (mLoginResultListener != null) {
			final LoginResultListener listener = mLoginResultListener.get();
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsCallBacked) {
							mIsCallBacked = true;
							listener.onLoginFailed(errCode, errInfo, "");
						}
					}
				});
			} else {
				Log.warn(TAG, "LoginResultListener is null");
			}
		} else {
			Log.warn(TAG, "LoginResultListener is null");
		}

	}

	/**
	 * Same gating as the two-argument form, with the engine's auth message passed through.
	 */
	private void sendFailedMessage(final ErrorCode errCode,
			final String errInfo, final String authmsg) {
		if (mLoginResultListener != null) {
			final LoginResultListener listener = mLoginResultListener.get();
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsCallBacked) {
							mIsCallBacked = true;
							listener.onLoginFailed(errCode, errInfo, authmsg);
						}
					}
				});
			} else {
				Log.warn(TAG, "LoginResultListener is null");
			}
		} else {
			Log.warn(TAG, "LoginResultListener is null");
		}
	}

	/**
	 * Logs success even when no listener is reachable, and like the failure path delivers only if
	 * no result has been delivered for this attempt.
	 */
	private void sendSuccessMessage() {
		Log.info(TAG, "VPN启动成功,欢迎使用!" + Log.getTimestamp());
		if (mLoginResultListener != null) {
			final LoginResultListener listener = mLoginResultListener.get();
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsCallBacked) {
							mIsCallBacked = true;
							listener.onLoginSuccess();
						}
					}
				});
			} else {
				Log.warn(TAG, "LoginResultListener is null");
			}
		} else {
			Log.warn(TAG, "LoginResultListener is null");
		}
	}

	/**
	 * A process step also closes the gate, so the do method that answers it must reopen it; each
	 * one sets mIsCallBacked to false after its listener check.
	 */
	private void sendProcessMessage(final int nextAuthType,
			final BaseMessage message) {
		if (mLoginResultListener != null) {
			final LoginResultListener listener = mLoginResultListener.get();
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mIsCallBacked) {
							mIsCallBacked = true;
							listener.onLoginProcess(nextAuthType, message);
						}
					}
				});
			} else {
				Log.warn(TAG, "LoginResultListener is null");
			}
		} else {
			Log.warn(TAG, "LoginResultListener is null");
		}

	}

	/**
	 * Progress updates ignore mIsCallBacked, so they can arrive before or after the final result.
	 */
	private void updateLoginProgressInfo(final LoginProgress progress) {
		if (mLoginResultListener != null) {
			final LoginResultListener listener = mLoginResultListener.get();
			if (listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onUpdateLoginProgressInfo(progress);
					}
				});
			} else {
				Log.warn(TAG, "LoginResultListener is null");
			}
		} else {
			Log.warn(TAG, "LoginResultListener is null");
		}

	}

	/**
	 * Tunnel state changes from the engine go to notifyTunnelStatusChanged, with no BYPASS check.
	 */
	@Override
	public void vpnStatusCallback(VpnStatus vpnStatus) {
		notifyTunnelStatusChanged(vpnStatus);
	}

	// 日志级别
	private int mLogLevel = 4;

	/**
	 * One-shot gate for login results: each start and do method resets it to false, and the first
	 * delivered result sets it true inside a main-thread runnable.
	 */
	boolean mIsCallBacked = false;
	/**
	 * Used to add a scheme to a bare address in startTicketAuthLogin and vpnAddressInit.
	 */
	private static final String HTTPS_ADDRESS_FORMAT = "https://%s";
	private static final String HTTP_ADDRESS_START = "http://";
	private static final String HTTPS_ADDRESS_START = "https://";
}
