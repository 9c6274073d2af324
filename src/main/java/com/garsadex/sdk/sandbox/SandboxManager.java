/*
 * Keeps the process-wide sandbox state in one lazily created singleton. The public
 * initSandbox(Context, String) parses a JSON config, then the private overload stores the host
 * context and, on Android P and later, calls HiddenApiUtils.exemptAll. It then sets the
 * web-injection side, captures the original system handles and runs config and business
 * initialisation on the main thread. The static getters read fields of that singleton, and the
 * config-backed getters return defaults while the sandbox is disabled.
 */
package com.garsadex.sdk.sandbox;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.Garsadex_e.SandboxConfig;
import com.garsadex.sdk.sandbox.base.mirror.ActivityManagerNative;
import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.Garsadex_f.ShareBusiness;
import com.garsadex.sdk.sandbox.common.utils.HiddenApiUtils;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SandboxManager {
	private static final String TAG = "SandboxManager";
	public static final String EXTRA_SHARELOG_UUID_DATA = "com.garsadex.easyapp.sharelog.uuid";
	public static final String EXTRA_MASTER_SLAVE_UUID_DATA = "com.garsadex.easyapp.masterslave.uuid";

	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static SandboxManager sSandboxManager;
	private Context mContext;
	private String mPackageName;

	private Handler mMainHandler;
	private boolean mIsEnableSandBox = false;
	/**
	 * Volatile, so isSandBoxInited sees the flag from any thread. It is set at the start of
	 * initialisation, so true means initialisation has begun, not that it has finished.
	 */
	private volatile boolean mIsSandBoxInited = false;
	/**
	 * Makes initOriginFunctions capture the handles only once. Handles stay null unless the
	 * sandbox was enabled on that first call.
	 */
	private boolean mIsOriginFunInited = false;
	private Object mMainThread;
	private Object mBaseActivityManager;
	private IInterface mBaseClipBoardManager;
	private PackageManager mBasePackageManager;
	/**
	 * Assigned only by initSandbox(Context, String).
	 */
	private SandboxConfig mSFSandboxConfig;
	private Instrumentation mBaseInstrument;

	private SandboxManager() {
		// getMainHandler() serves callers outside the sandbox too, before it starts.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Share-with-host is always set. Missing keys give an empty string or 0, and only a
	 * fileIsolateEnable of exactly 1 turns isolation on; for example, 2 leaves it off. Malformed
	 * JSON fails at parsing, so it is logged and the built config carries only share-with-host.
	 */
	private SandboxConfig convertJsonConfig(String input) {
		SandboxConfig.Builder conBuilder = new SandboxConfig.Builder();
		conBuilder.setShareWithHost(true);
		try {
			JSONObject jsonObject = new JSONObject(input);
			conBuilder.setHostAppPackageName(jsonObject.optString("hostAppPackageName"));
			conBuilder.setFileIsolateEnable(jsonObject.optInt("fileIsolateEnable") != 1 ? false : true);
			conBuilder.setFileIsolateWhiteList(jsonObject.optString("fileIsolateWhiteList"));

		} catch (JSONException e) {
			SandboxLog.debug(TAG, "Json convert exception", e);
		}
		return conBuilder.build();
	}

	public static Object getBaseActivityManager() {
		return getInstance().mBaseActivityManager;
	}

	public static IInterface getBaseClipBoardManager() {
		return getInstance().mBaseClipBoardManager;
	}

	public static Instrumentation getBaseInstrumentation() {
		return getInstance().mBaseInstrument;
	}

	public static PackageManager getBasePackageManager() {
		return getInstance().mBasePackageManager;
	}

	public static Context getContext() {
		return getInstance().mContext;
	}

	public static SandboxManager getInstance() {
		// Every call takes the class lock, so concurrent first calls still create a single
		// instance.
		synchronized (SandboxManager.class) {
			if (sSandboxManager == null) {
				sSandboxManager = new SandboxManager();
			}
			return sSandboxManager;
		}
	}

	public static Handler getMainHandler() {
		return getInstance().mMainHandler;
	}

	public static String getPackageName() {
		return getInstance().mPackageName;
	}

	/**
	 * The flag is set before any other work, so repeated calls skip everything. The exemption runs
	 * before initOriginFunctions, which reads framework internals through the mirror classes.
	 * hostContext must be non-null because getPackageName is called on it.
	 */
	private synchronized void initSandbox(Context hostContext) {
		SandboxLog.info(TAG, "initSandbox , is init:  " + isSandBoxInited());
		if (!isSandBoxInited()) {
			mIsSandBoxInited = true;
			mContext = hostContext;
			mPackageName = mContext.getPackageName();
			// sandbox init
			makeAccessAndroidPApi();

			com.garsadex.sdk.sandbox.Garsadex_b.WebInjectManager.getInstance().setSdkSide(new com.garsadex.sdk.Internal.SdkWebInjection());

			initOriginFunctions();

			// On the main thread, config and business init run at once. Otherwise they are posted,
			// so this method returns and logs done before they have run.
			if (isMainThread()) {
				ConfigManager.initConfig();
				com.garsadex.sdk.sandbox.business.BusinessInitializer.init();
			} else {
				// 如果当前线程不是主线程则通过mMainHandler post到主线程后进行初始化
				getMainHandler().post(new SandboxInitTask(this));
			}
		}
		SandboxLog.info(TAG, "sandbox init done");
	}

	private boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	public static boolean isSandBoxInited() {
		return getInstance().mIsSandBoxInited;
	}

	public static Object mainThread() {
		return getInstance().mMainThread;
	}

	private void makeAccessAndroidPApi() {
		if (!com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastP()) {
			SandboxLog.info(TAG, "current version is not above android P, makeAccessAndroidPApi do nothing ");
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			HiddenApiUtils.exemptAll();
		}
	}

	public static void setContext(Context context) {
		getInstance().mContext = context;
	}

	public void closeShareBusiness() {
		// The config stored under "share_restriction" must be a ShareConfig. Disabling it only
		// takes effect once it is passed to the share checker.
		ShareConfig shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
		shareConfig.setEnabled(false);
		ShareBusiness.getInstance().getShareChecker().setConfig(shareConfig);
	}

	public Set<String> getDefaultShareWhiteList() {
		// Gives an empty set while the sandbox is disabled.
		return mIsEnableSandBox ? mSFSandboxConfig.getDefaultShareWhiteList() : Collections.<String>emptySet();
	}

	public boolean getFileIsolationEnableStatus() {
		return mIsEnableSandBox && mSFSandboxConfig.isFileIsolateEnable();
	}

	public String getFileIsolationExtra() {
		// Gives null while the sandbox is disabled.
		return mIsEnableSandBox ? mSFSandboxConfig.getFileIsolateWhiteList() : null;
	}

	public String getShareLogPath() {
		return "/GarsaDexShareLogs/";
	}

	public void initOriginFunctions() {
		if (mIsOriginFunInited) {
			SandboxLog.info(TAG, "initOriginFunctions not need init twice");
			return;
		}

		mIsOriginFunInited = true;

		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}

		// getContext must already hold the host context, which initSandbox stores before calling
		// this method. Instrumentation is read from the activity thread captured on the line
		// before.
		if (mIsEnableSandBox) {
            mMainThread = ActivityThread.currentActivityThread.call();
            mBaseActivityManager = ActivityManagerNative.getDefault.call();
			mBasePackageManager = getContext().getPackageManager();
			mBaseClipBoardManager = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub.getOriginService();
			mBaseInstrument = (Instrumentation) ActivityThread.mInstrumentation.get(mMainThread);
		}
		SandboxLog.info(TAG, "sandbox init origin function list done. mIsEnableSandBox=" + mIsEnableSandBox);
	}

	public boolean isEnableSandBox() {
		return mIsEnableSandBox;
	}

	public void setEnableSandBox(boolean isEnableSandBox) {
		this.mIsEnableSandBox = isEnableSandBox;
	}

	public void setMasterSlaveConfig(String config) {
		// Both config setters zero the same ShareBusiness field before storing their string in a
		// separate field.
		ShareBusiness.getInstance().Garsadex_o = 0;
		ShareBusiness.getInstance().Garsadex_n = config;
	}

	public void setShareLogConfig(String config) {
		ShareBusiness.getInstance().Garsadex_o = 0;
		ShareBusiness.getInstance().Garsadex_m = config;
	}

	public void updatePolicyByPackageId(final String packageId) {
        ConfigManager.updatePolicyByPackageId(packageId);

        // The broadcast uses mContext, so the sandbox must already be initialised.
        if (ConfigManager.isH5App()) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5");
            mContext.sendBroadcast(intent);
        }
	}

	/**
	 * Only the first call parses its config; later calls, with any config, are ignored. The nested
	 * call to the private overload re-enters the same monitor.
	 */
	public synchronized void initSandbox(Context hostContext, String sandboxConfig) {
		SandboxLog.info(TAG, "sandboxConfig: " + sandboxConfig);
		if (!isSandBoxInited()) {
			mSFSandboxConfig = convertJsonConfig(sandboxConfig);
			SandboxLog.info(TAG, "after convert: " + mSFSandboxConfig.toString());
			initSandbox(hostContext);
		}
	}
}
