/*
 * Bridges an app to a native VPN engine. The singleton wraps JNI calls, turning integer results
 * into booleans where 0 means success, and routes engine events back to the app's delegate. init
 * must run first, on the main thread. It stores the application context and a main-looper handler
 * in static fields, which the static callbacks use to post messages, and it picks TCP forwarding
 * or L3VPN mode. CallbackHandler decodes each posted message, updates the locally tracked L3VPN
 * status, triggers logout or relogin, and calls the delegate. vpnQuit clears the shared context,
 * handler and delegate, so init is needed again after it.
 */
package com.garsadex.ssl.easyapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.IVpnDelegate;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.DeviceIDManger;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.Foreground;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.L3vpnController;
import com.garsadex.ssl.l3vpn.service.LogoutTaskState;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.ticket.TicketAuthManager;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class GarsadexAuthForward implements IConstants {
	final static String TAG = GarsadexAuthForward.class.getSimpleName();

	/**
	 * Message codes for CallbackHandler. The static callbacks set them as msg.what, and
	 * handleMessage switches on them.
	 */
	final public static int MSG_AUTH_RESULT_CALLBACK = 1;
	final public static int MSG_L3VPN_RESULT_CALLBACK = 2;
	final public static int MSG_RND_CODE_CALLBACK = 3;
	final public static int MSG_RELOGIN_RESULR_CALLBACK = 4;
	final public static int MSG_L3VPN_RELOGIN = 6;
	final public static int MSG_L3VPN_FATAL = 7;

	/**
	 * Relogin outcomes. The handler reads these from arg2 of a MSG_RELOGIN_RESULR_CALLBACK
	 * message, not from arg1.
	 */
	private static final int RESULT_OTHER_RELOGIN_SUCCESS = 1;
	private static final int RESULT_OTHER_RELOGIN_FAIL = 0;
	private static final int RESULT_OTHER_RELOGIN_NETWORK_ERROR = 2;

	final public static int MSG_STATUS_CHANGE_CALLBACK = 8;

	public final static int MSG_VPN_STATUS_CALL_BACK = 9;

	/**
	 * Held weakly. If the delegate has been collected, handleMessage and onActivityResult log the
	 * fact and skip the delegate call, but still run their status and logout steps.
	 */
	protected WeakReference<IVpnDelegate> mDelegate = null;
	protected static GarsadexAuthForward instance = null;
	/**
	 * Static, so the static callbacks can read it. init sets it, and startTcpService turns it off
	 * when falling back to TCP forwarding.
	 */
	protected static boolean sL3vpnMode = true;

	/**
	 * Replaces the native local status in queryVPNLocalStatus. It is written by onActivityResult
	 * and by the L3VPN result cases in handleMessage.
	 */
	protected int mL3vpnLocalStatus = 0;

	protected GarsadexAuthForward() {

	}

	/**
	 * Creates the instance lazily under the class lock, the same lock vpnRegetSmsCode's worker
	 * thread takes. The protected constructor leaves subclassing as the only other way to build
	 * one.
	 */
	public static GarsadexAuthForward getInstance() {
		synchronized (GarsadexAuthForward.class) {
			if (instance == null) {
				instance = new GarsadexAuthForward();
			}
			return instance;
		}
	}

	public void setL3vpnLocalStatus(int status) {
		mL3vpnLocalStatus = status;
	}

	public void init(Application application, Context context,
			IVpnDelegate delegate, int vpnMode) throws SFException {

		// Rejects calls off the main thread and a null delegate before any state is touched, so a
		// failed init leaves the previous fields in place.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new SFException("current thread is not main thread.");
		} else if (null == delegate) {
			throw new SFException("param error, delegate is null.");
		}

		// The application context is kept rather than the passed context, so the static field
		// outlives any single Activity.
		mContext = application.getApplicationContext();
		// The handler must exist before the register call below, which receives it so L3VPN events
		// can be posted back here.
		mHandler = new CallbackHandler(Looper.getMainLooper());
		DeviceIDManger.getInstance().initDeviceId(mContext);
		DeviceIDManger.getInstance().stroeDeviceId();
		Foreground.init(application);
		setDelegate(delegate);

		// mode 1 is tcp (easyapp) mode, anything else is l3vpn mode
		if (vpnMode == 1) {
			sL3vpnMode = false;
		} else {
			sL3vpnMode = true;
			// Clears the cached setting singletons before registering with L3vpnController. In
			// this branch the context must be an Activity, or the cast fails.
			destoryObject();
			L3vpnController.getInstance().register((Activity) context, mHandler);
		}

	}

	/**
	 * Drops the three configuration singletons and marks each as able to work again, so the next
	 * access can rebuild them.
	 */
	public void destoryObject() {

		SystemConfiguration.destoryObject();
		SettingManager.destoryObject();
		ResourceManager.destoryObject();

		SystemConfiguration.isAbleWork = true;
		SettingManager.isAbleWork = true;
		ResourceManager.isAbleWork = true;
	}

	public boolean setDelegate(IVpnDelegate delegate) {

		// A null delegate is refused and the existing reference is kept.
		if (null == delegate) {
			return false;
		}

		synchronized (this) {
			mDelegate = new WeakReference<IVpnDelegate>(delegate);
		}
		return true;
	}

	public IVpnDelegate getDelegate() {
		IVpnDelegate delegate = null;
		if (mDelegate != null) {
			synchronized (this) {
				delegate = mDelegate.get();
			}
		}
		return delegate;
	}

	public boolean vpnInit(long handle, int sessionID, boolean reget) {
		// Passes mode flag 1 for L3VPN and 0 for TCP. It returns true only when native returns 0.
		return 0 == nVpnInit(handle, sessionID, (sL3vpnMode ? 1 : 0), reget);
	}

	public void updateVpnInfo(long handle, int sessionID) {
		nUpdateVpnInfo(handle, sessionID);
	}

	public boolean setLoginParam(String param, String value) {
		return 0 == nSetLoginParam(param, value, false);
	}

	public boolean setLoginAuthConf(String param, String value) {
		return 0 == nSetLoginAuthConf(param, value);
	}

	public String getLoginAuthConf(String param) {
		return nGetLoginAuthConf(param);
	}

	public boolean vpnCancelLogin() {
		return 0 == nVpnCancelLogin(false);
	}

	public int queryVPNLocalStatus() {
		// In L3VPN mode, a native status of 5 is replaced by mL3vpnLocalStatus. For example, after
		// an L3VPN result of -6 has set the local status to 0, a native 5 is reported as 0; any
		// other native value passes through unchanged.
		int status = nVpnGetLocalStatus();
		if (sL3vpnMode && status == 5) {
			status = mL3vpnLocalStatus;
		}
		return status;
	}

	/**
	 * vpn logout operation
	 */
	public boolean vpnLogout() {

		boolean result = false;
		// l3vpn mode, notify logout
		if (sL3vpnMode) {
			// If the VPN service is not running, there is nothing to stop, so the call returns
			// true without any logout.
			if (!VpnServiceManager.getInstance().checkServiceRunning()) {
				Log.warn(TAG,
						"vpnLogout," + "vpn service not running."
								+ "just return.");
				return true;
			}
			Log.info(TAG, "start l3vpn logout");
			// The L3VPN logout is only requested here, so true means the request was issued, not
			// that logout finished.
			L3vpnController.getInstance().svpnLogout(
					LogoutTaskState.LogoutType.ACTIVE_LOGOUT);
			result = true;

		} else {
			Log.info(TAG, "start easyapp logout");
			// Only the TCP path reflects the native result, and it is the only one that passes
			// true for otherThread.
			result = 0 == nVpnLogout(true);
		}
		return result;
	}

	/**
	 * vpn destroy operation
	 */
	public boolean vpnQuit() {
		// After these fields are cleared, vpnCallback and vpnStatusCallback throw, and the other
		// static callbacks only log, until init runs again.
		mContext = null;
		mDelegate = null;
		mHandler = null;
		return vpnRest();
	}

	/**
	 * vpn reset operation
	 */
	public boolean vpnRest() {
		// Resets the native side but keeps context, handler and delegate, unlike vpnQuit.
		return 0 == nVpnQuit(false);
	}

	/**
	 * query hardware id
	 */
	public String vpnQueryHardID() {
		Log.warn(TAG, "=====================vpnQueryHardID======================");
		return nVpnQueryHardID(false);
	}

	public int vpnGetRndCode() {
		return nVpnGetRndCode(false);
	}

	public String vpnGeterr() {
		return nVpnGeterr(false);
	}

	public int vpnGetErrorCode() {
		return nVpnGetErrorCode();
	}

	/**
	 * get easyapp version
	 */
	public String vpnGetVersion() {
		return nVpnGetVersion(false);
	}

	/**
	 * Maps a native result to a message. Result 7 becomes a status change, with authType handed on
	 * as the new status. Result 6 becomes a relogin result, where the handler reads the outcome
	 * from authType. Anything else is an auth result.
	 */
	private static void vpnCallback(int result, int authType) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			if (result == 7) {
				msg.what = GarsadexAuthForward.MSG_STATUS_CHANGE_CALLBACK;
			} else if (result == 6) {
				msg.what = GarsadexAuthForward.MSG_RELOGIN_RESULR_CALLBACK;
			} else {
				msg.what = MSG_AUTH_RESULT_CALLBACK;
				// login succeeded in l3vpn mode, bring up the l3vpn service
				if (sL3vpnMode && result == 2 && authType == 17) {
					// Runs on the caller's thread before posting. For example, result 2 with
					// authType 17 whose L3VPN setup fails reaches the delegate as (-3, 17).
					boolean ret = dealWithL3vpn();
					if (!ret) {
						result = -3;
					}
				}
			}
			msg.arg1 = result;
			msg.arg2 = authType;
			mHandler.sendMessage(msg);
		} else {
			Log.error(TAG, "handler is null, send login message failed.");
			throw new NullPointerException();
		}
	}

	// tunnel status callback
	public static void vpnStatusCallback(int status) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = MSG_VPN_STATUS_CALL_BACK;
			msg.arg1 = status;
			mHandler.sendMessage(msg);
		} else {
			throw new NullPointerException("handler is null, "
					+ "vpnTunnelStatusCallback failed.");
		}
	}

	/**
	 * Only request code 1 is handled. Unlike the other callbacks, the delegate is called directly
	 * on the caller's thread, not through the handler.
	 */
	public void onActivityResult(int requestCode, int resultCode) {
		IVpnDelegate delegate = null;
		if (mDelegate != null) {
			synchronized (this) {
				delegate = mDelegate.get();
			}
		}
		if (null == delegate) {
			Log.info(TAG, "onActivityResult " + "WeakReference get null");
		}
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Log.info(TAG, "To grant the right to use VpnService success");
				// Granted: the local status becomes 5, the VPN business starts, and the delegate
				// gets (2, 17) whatever startVPNBusiness returns.
				mL3vpnLocalStatus = 5;
				L3vpnController.getInstance().startVPNBusiness();
				if (delegate != null) {
					delegate.vpnCallback(2, 17);
				}
			} else {
				// Refused: the local status becomes 2, an active logout is requested, and the
				// delegate gets (-3, 17).
				mL3vpnLocalStatus = 2;
				Log.info(TAG,
						"To grant the right to use VpnService failed"
								+ "， logout...");
				L3vpnController.getInstance().svpnLogout(
						LogoutTaskState.LogoutType.ACTIVE_LOGOUT);
				if (delegate != null) {
					delegate.vpnCallback(-3, 17);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Tries three paths in order. If L3VPN init fails, it stops. If the resources hold no L3VPN
	 * entry, it falls back to TCP forwarding. Otherwise it starts the L3VPN service.
	 */
	private static boolean dealWithL3vpn() {
		Log.info(TAG, "vpn login success in l3vpn mode");
		boolean ret = L3vpnController.getInstance().initL3VPNService();
		if (!ret) {
			Log.info(TAG, "init l3vpn info failed");
		} else if (!ResourceManager.getInstance().containL3vpnRc()) {
			ret = startTcpService(); // startTcp service
		} else {
			if (!(ret = startL3VPNService())) {
				Log.info(TAG, "start l3vpn service failed");
			}
		}

		if (!ret) {
			// On any failure, the native error code and text are set so vpnGetErrorCode and
			// vpnGeterr report the start failure.
			int ecode = ErrorCode.SF_ERROR_START_L3VPN_FAILED.value();
			getInstance().nVpnSetErrorCode(ecode, false);
			getInstance().nVpnSeterr(
					SFError.getErrorDesc(ErrorCode.SF_ERROR_START_L3VPN_FAILED),
					false);
		}
		return ret;
	}

	private static boolean startTcpService() {
		Log.error(TAG, "startTcpService");

		// Clearing the flag switches later calls to their TCP branches, such as vpnLogout and
		// queryVPNLocalStatus. Both controllers and the native side are switched before forwarding
		// starts.
		sL3vpnMode = false;
		// switch the controllers to tcp mode
		GarsadexNbAuth.getInstance().changeVpnMode(1);
		GarsadexAuthManager.getInstance().changeVpnMode(1);
		GarsadexAuthForward.getInstance().nSetTcpMode();

		return (0 == GarsadexAuthForward.getInstance().nStartForward());
	}

	private static boolean startL3VPNService() {
		Log.error(TAG, "startL3VPNService");
		// mContext is set by init and cleared by vpnQuit, so this fails after quit.
		if (mContext != null) {
			return L3vpnController.getInstance().startVPNBusiness();
		} else {
			Log.info(TAG, "context is null, start l3vpn failed");
			return false;
		}
	}

	/**
	 * auto relogin result, carried in the second argument:<br/>
	 * 1, relogin success.<br/>
	 * 0, relogin failed.<br/>
	 * 2, network error.<br/>
	 */
	private static void reloginCallback(int result, int version) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = GarsadexAuthForward.MSG_RELOGIN_RESULR_CALLBACK;
			msg.arg1 = result;
			msg.arg2 = version;
			mHandler.sendMessage(msg);
		} else {
			Log.error(TAG, "handler is null, send relogin message failed.");
		}
	}

	/**
	 * The byte array is handed on as the message object without copying, so the delegate receives
	 * the same array.
	 */
	private static void vpnRndCodeCallback(byte[] data) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = GarsadexAuthForward.MSG_RND_CODE_CALLBACK;
			msg.obj = data;
			mHandler.sendMessage(msg);
		} else {
			Log.error(TAG, "handler is null, send message failed.");
		}
	}

	public String getTicketInfo(String param) {
		return nGetTicketInfo(param);
	}

	public void vpnRegetSmsCode() {
		// The native call runs on a new thread. Its result is posted as an auth result: 0 gives
		// (2, 2), anything else gives (-1, 3).
		new Thread() {
			public void run() {
				int r = nRegetSmsCode();
				// The class lock is held while mHandler is checked and used.
				synchronized (GarsadexAuthForward.class) {
					if (mHandler != null) {
						int result = 2;
						int type = 2;
						if (0 != r) {
							result = -1;
							type = 3;
						}
						mHandler.obtainMessage(GarsadexAuthForward.MSG_AUTH_RESULT_CALLBACK,
								result, type).sendToTarget();
					} else {
						Log.error(TAG,
								"handler is null, send message failed.");
					}
				}
			}
		}.start();
	}

	/*
	 * get hardware id
	 */
	protected String vpnGetHardwareId() {
		// get the hardware id
		String deviceId = "";
		// Builds "hardwareId|mac|model" from the static context, so it depends on init having run.
		deviceId = deviceId
				+ VpnCommon.getHardwareIdByContext(GarsadexAuthForward.mContext);
		deviceId = deviceId + "|"
				+ VpnCommon.getMacAddressByContext(GarsadexAuthForward.mContext);
		deviceId = deviceId + "|"
				+ VpnCommon.getModelByContext(GarsadexAuthForward.mContext);
		Log.info(TAG, "hardid: " + deviceId);
		return deviceId;
	}

	public String vpnGetPastAuthEmm() {
		return nGetPastAuthEmm();
	}

	protected native static int nGetProxyPort();

	/**
	 * Shared by all static callbacks. init sets both, and vpnQuit clears both.
	 */
	protected static Context mContext = null;
	protected static Handler mHandler = null;

	public Context getContext() {
		return mContext;
	}

	@SuppressLint("HandlerLeak")
	private class CallbackHandler extends Handler {
		private final String TAG = CallbackHandler.class.getSimpleName();

		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			IVpnDelegate delegate = null;
			if (mDelegate != null) {
				synchronized (this) {
					delegate = mDelegate.get();
				}
			}
			if (null == delegate) {
				Log.info(TAG, "handleMessage " + "WeakReference get null");
			}
			switch (msg.what) {
			case MSG_AUTH_RESULT_CALLBACK: // receive login callback
				Log.info(TAG, "vpn result is " + msg.arg1 + ", authType is "
						+ msg.arg2);
				if (delegate != null) {
					delegate.vpnCallback(msg.arg1, msg.arg2);
				}
				break;

			case MSG_L3VPN_RESULT_CALLBACK:
				// The L3VPN result adjusts the local status before the delegate sees it. For -6
				// the status becomes 0 and the delegate receives -3, then logout is requested. For
				// -4 the status becomes 5 and logout is requested. For -3 the status becomes 5.
				// For 2, the status becomes 100 only when arg2 is 100.
				switch (msg.arg1) {
				case -6:
					mL3vpnLocalStatus = 0;
					msg.arg1 = -3;
					vpnLogout();
					break;
				case -4:
					mL3vpnLocalStatus = 5;
					vpnLogout();
					break;
				case -3:
					mL3vpnLocalStatus = 5;
					break;
				case 2:
					if (msg.arg2 == 100) {
						mL3vpnLocalStatus = 100;
					}
					break;
				default:
					break;
				}
				if (delegate != null) {
					delegate.vpnCallback(msg.arg1, msg.arg2);
				}
				break;
			case MSG_L3VPN_FATAL:
				if (delegate != null) {
					// A fatal L3VPN event reaches the delegate as (-4, -1).
					delegate.vpnCallback(-4, -1);
				}
				break;
			case MSG_STATUS_CHANGE_CALLBACK:
				GarsadexAuthManager.getInstance().statusChangedCallback(msg.arg2);
				break;
			case MSG_RND_CODE_CALLBACK: // randcode callback
				Log.debug(TAG, "vpn randcode callback, " + "data is "
						+ msg.obj); 
				if (delegate != null) {
					delegate.vpnRndCodeCallback((byte[]) msg.obj);
				}
				break;
			case MSG_L3VPN_RELOGIN:
				// The setting defaults to false, so relogin is attempted unless the global
				// auto-login switch is on, in which case the session is logged out instead.
				boolean forbidAutoLogin = (Boolean) SettingManager
						.getInstance().getGlobalValue(
								"global_auto_login_off", false);
				if (!forbidAutoLogin) {
					nVpnRelogin(true);
				} else {
					vpnLogout();
				}

				break;
			case MSG_RELOGIN_RESULR_CALLBACK:
				switch (msg.arg2) {
				case RESULT_OTHER_RELOGIN_SUCCESS:
					if (sL3vpnMode) {
						Log.info(TAG,
								"reLogin success, " + "begin init l3vpn service!");
						L3vpnController manager = L3vpnController.getInstance();
						// If L3VPN init fails, the break skips saving the ticket info. When it
						// succeeds, the service is started without checking its result, and the
						// ticket is then saved.
						boolean ret = manager.initL3VPNService();

						if (ret) {
							Log.info(TAG, "init l3vpn service success");
							GarsadexAuthForward.startL3VPNService();
						} else {
							Log.info(TAG, "reLogin success, " + "but init l3vpn failed!");
							break;
						}
					} else {
						Log.info(TAG, "reLogin success!");
					}
					TicketAuthManager.getInstance().saveTicketInfo(true);
					break;
				case RESULT_OTHER_RELOGIN_FAIL:
					Log.info(TAG, "reLogin failed!");
					vpnLogout();
					break;
				case RESULT_OTHER_RELOGIN_NETWORK_ERROR:
					Log.info(TAG, "reLogin have network error, "
							+ "wait for next reLogin!");
					if (sL3vpnMode) {
						// Nothing is retried here; in L3VPN mode the controller's shutdown status
						// is set to true.
						L3vpnController.getInstance().setShutDownStatus(true);
					}
					break;
				default:
					break;
				}
				break;
				
				
			case MSG_VPN_STATUS_CALL_BACK:
				if (delegate != null) {
					delegate.vpnStatusCallback(VpnStatus.ValueOf(msg.arg1));
				}
				break;
			default:
				break;
			}
		}
	}

	private native int hookAndroidJniMethods(int version);

	private native int garsadexHook(int version);

	/**
	 * Native entry points. The wrappers above pass false for the reget or otherThread flag, except
	 * nVpnLogout and nVpnRelogin, which pass true.
	 */
	protected native int nVpnInit(long handle, int sessionID, int vpnModelFlag,
			boolean reget);

	protected native String nGetLoginAuthConf(String param);

	protected native int nSetLoginAuthConf(String param, String value);

	protected native int nVpnLogin(int timeout, boolean reget);

	protected native void nUpdateVpnInfo(long handle, int sessionID);

	protected native int nSetLoginParam(String param, String value,
			boolean reget);

	protected native int nVpnCancelLogin(boolean reget);

	public native int nVpnLogout(boolean otherThread);

	protected native String nVpnGetVersion(boolean reget);

	/**
	 * auto relogin
	 */
	protected native int nVpnRelogin(boolean reget);

	/**
	 * vpn status check operation
	 */
	protected native int nVpnQueryStatus(boolean reget);

	/**
	 * query session status
	 */
	protected native int nVpnQuerySessionStatus(boolean reget);

	/**
	 * reset vpn interface operation, destroy all vpn resources
	 */
	protected native int nVpnQuit(boolean reget);

	protected native int nVpnGetLocalStatus();

	protected native String nVpnQueryHardID(boolean reget);

	protected native int nVpnGetRndCode(boolean reget);

	protected native String nVpnGeterr(boolean reget);

	protected native int nVpnGetErrorCode();

	protected native void nVpnSetErrorCode(int code, boolean reget);

	protected native void nVpnSeterr(String err, boolean reget);

	protected native String nGetPasswordPolicy();

	protected native String nChangePassword(String boldPwd, String newPwd);

	protected native String nGetChallengeMessage();

	protected native String nVpnGetAuthMessage();

	protected native String getCertSubject(String first, String second);

	public native String nGetTwfid();

	protected native String nGetTicketInfo(String param);

	public native String nGetResultProperty(String param);

	protected native String nGetLocalRclist(boolean isLocal);

	private native int nSetExCrptFileRule(String imRule);

	private native int nSetCrptFileRule(String rule);

	protected native String nGetSmsCountdown();

	protected native String nGetSmsPhoneNum();

	protected native int nRegetSmsCode();

	protected native void nCleanSession();

	protected native void nSetTcpMode();

	protected native int nStartForward();

	protected native int setMobileId(String mobileID);

	public native void nSetTwfid(String twfid);

	protected native void nClearAuthProperties();
	
	private native String nGetPastAuthEmm();
}
