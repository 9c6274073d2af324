/*
 * Runs a single monitor that watches the app's activities and works in one of two modes: login
 * playback or recording. In login mode, each resume matches the foreground page id to a stored
 * SSOItem and steps through its controls on the main-looper handler, acting through a native or
 * web performer and retrying after delays. In record mode, a scheduled executor polls a
 * RecordClient once per second and posts each result to the main handler. There the screen, a
 * scaled bitmap and the view hierarchy are captured and uploaded back on the executor.
 * switchRunMode tears down the old mode before enabling the new one and reports the state to the
 * web SSO manager. init must run before any lifecycle callback fires, because mForegroundActivity
 * is created there.
 */
package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.sso.constants.SsoConsts;
import com.garsadex.sdk.sso.web.WebViewSSOMonitor;
import com.garsadex.sdk.utils.SFLogN;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the verify-code, reconnect and web-content callbacks, so the dialogs and the Chromium
 * manager report back into this object; the one instance comes from SingletonHolder.
 */
public class SSOMonitor implements SSOVerifyCode.OnVerifyResultListener, SSOReconnectDialog.Garsadex_c,
		com.garsadex.sdk.sso.Garsadex_j.WebContentListener {
	private static final String TAG = "NewSSOMonitor";
	private static final int LOGIN_CHECK_TIMER_INTERNAL = 1000;
	/**
	 * Poll period in ms. With scheduleWithFixedDelay, the next fetch starts 1000 ms after the
	 * previous fetch returns, so a slow server stretches the interval.
	 */
	private static final int RECORD_CHECK_TIMER_INTERNAL = 1000;
	/**
	 * incErrorCount opens the network dialog only when the counter exceeds this value, so it opens
	 * on the fourth failed reply in a row; clearError resets the counter on any accepted command.
	 */
	private static final int MAX_CONN_FAIL_COUNT = 3;

	/**
	 * Message codes for MonitorHandler, which runs on the main looper, so every handler below
	 * touches views on the UI thread.
	 */
	private static final int MSG_SERVER_COMMAND = 1;
	private static final int MSG_POST_FAIL = 2;
	private static final int MSG_POST_DELAY_CAPTURE = 3;
	private static final int MSG_TRY_LOGIN = 4;

	/**
	 * Selects the dialog showErrorDialog opens: ERR_RANDCODE opens SSOVerifyCode, ERR_NET opens
	 * the reconnect dialog, and ERR_NONE opens nothing.
	 */
	private static final int ERR_NONE = 0;
	private static final int ERR_RANDCODE = 1;
	private static final int ERR_NET = 2;
	/**
	 * SSO运行模式:未运行
	 */
	public static final int RUN_MODE_NONE = 0;
	/**
	 * SSO运行模式:登录流程
	 */
	public static final int RUN_MODE_LOGIN = 1;
	/**
	 * SSO运行模式:录制流程
	 */
	public static final int RUN_MODE_RECORD = 2;

	/**
	 * Fixed once in the constructor; it decides how web controls are found, captured and performed
	 * for the object's whole life.
	 */
	private static final int WEB_SSO_MODE_NONE = 0;
	private static final int WEB_SSO_MODE_WEBVIEW = 1;
	private static final int WEB_SSO_MODE_CHROMIUM = 2;

	/**
	 * Lower bound zoomImage applies to any scale, and the fallback scale used when a capture is
	 * too large.
	 */
	private static final float IMAGE_DEFAULT_MIN_SCALE = 0.5f;
	/**
	 * Threshold in KB, as measured by getBitmapSize from a JPEG encode at quality 100.
	 */
	private static final double MAX_BITMAP_SIZE = 500;

	private static Class<?> mWindowManagerClass;

	static {
		// Resolves the hidden window manager class by reflection: WindowManagerGlobal from API 17
		// and WindowManagerImpl before. A missing class fails class initialization of SSOMonitor,
		// while a SecurityException leaves the field null.
		try {
			mWindowManagerClass = Class.forName(
					Build.VERSION.SDK_INT >= 17 ?
							"android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private HandlerThread mWorkHandlerThread;
	private Handler mWorkHandler;

	private Application mApp;
	private boolean mInited = false;

	/**
	 * Weak reference to the resumed activity; after init it is never null itself, only empty, so
	 * get() callers only need to null-check the activity.
	 */
	WeakReference<Activity> mForegroundActivity;

	/**
	 * Within this class it is assigned only in switchRunMode, which keeps teardown and setup of
	 * each mode paired.
	 */
	int mRunMode = RUN_MODE_NONE;

	/**
	 * Gates server-command and delayed-capture messages, so results arriving after stopRecord are
	 * ignored.
	 */
	private boolean mRecording = false;
	/**
	 * Only decides whether stopLogin must remove queued MSG_TRY_LOGIN steps.
	 */
	private boolean mLogining = false;
	private int mConnFailCount = 0;
	/**
	 * A new pool is created by each startRecord and shut down and nulled by stopRecord. It also
	 * runs the uploads queued by captureCurrentActivity.
	 */
	private ScheduledExecutorService mTimer;

	/**
	 * Kept after recording stops so the same dialog can be shown again on the next resumed
	 * activity.
	 */
	int mCurError = ERR_NONE;
	String mCurErrorMsg = null;

	/**
	 * Flat list built by getCurrentSSOItems; emptied by enableLogin(false), so leaving login mode
	 * drops all items.
	 */
	private ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> mSSOInfo = new ArrayList<>();
	SSOVerifyCode mVerify;
	private ProgressDialog mProgDialog;
	private SSOReconnectDialog mReConn;

	/**
	 * While set, a resume in a non-host app shuts both modes down and asks for a verify code.
	 * notifyStateChanged reports RECORD, and setSSOInfo refuses new items.
	 */
	boolean mRequestRestartRecording = false;

	// 等待网页准备好的最长时间(毫秒), 默认5秒
	private int mMaxWaitSSOWebPageReadyTime = 5000;

	private final Application.ActivityLifecycleCallbacks ACTIVITY_MONITOR = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Only the Chromium manager needs activity starts.
			if(mWebSsoMode == WEB_SSO_MODE_CHROMIUM)
			{
				mChromiumSsoManager.onActivityStarted(activity);
			}
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Ignored activities neither become the foreground activity nor trigger login.
			if (ignoreTheActivity(activity)) {
				return;
			}
			SFLogN.info(TAG, "activity:" + activity.getClass().getName());
			mForegroundActivity = new WeakReference<Activity>(activity);
			if (mRequestRestartRecording && !SSOInfoManager.getInstance().getDataProvider().isHostApplication()) {
				// mVerify is finished and nulled, so the showErrorDialog call below cannot return
				// early on a visible dialog and always builds a new SSOVerifyCode.
				if(mRunMode != RUN_MODE_NONE)
				{
					//关闭录制or登录,禁用录制
					if (mVerify != null) {
						mVerify.finish();
					}
					mVerify = null;
				}
				switchRunMode(RUN_MODE_NONE);
				clearError();
				showErrorDialog(activity, ERR_RANDCODE, null);
			} else {
				// In record mode with a pending error, the dialog is shown again on the newly
				// resumed activity; otherwise checkLogin runs, which does nothing unless the mode
				// is LOGIN.
				if (mRunMode == RUN_MODE_RECORD && mCurError != ERR_NONE) {
					showErrorDialog(activity, mCurError, mCurErrorMsg);
				} else {
					checkLogin(LoginReason.RESTART_LOGIN);
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (ignoreTheActivity(activity)) {
				return;
			}
			SFLogN.info(TAG, "activity:" + activity.getClass().getName());
			// Replaced by an empty reference rather than null, so later get() calls return null
			// instead of throwing.
			mForegroundActivity = new WeakReference<Activity>(null);
			// Drops queued login steps so they cannot act on a paused activity; tryLogin would
			// also abort, because the foreground reference is now empty.
			stopLogin();
			// Stores typed custom values before the activity leaves the screen; this does nothing
			// outside login mode.
			saveCustomValue(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
	private final Foreground.Listener FOREGROUND_LISTENER = new Foreground.Listener() {
		@Override
		public void onBecameForeground() {
		}

		@Override
		public void onDidBecameForeground() {
		}

		@Override
		public void onWillBecameBackground() {
		}

		// Rewinds every item and clears its login state, so each page's login starts again from
		// its first control after the app returns.
		@Override
		public void onBecameBackground() {
			// 切到后台时重置所有SSO项
			resetAllSSOItems();
		}
	};

	private final ComponentCallbacks2 COMPONENT_CALLBACKS = new ComponentCallbacks2() {
		@Override
		public void onTrimMemory(int level) {
			// Only levels at or above TRIM_MEMORY_UI_HIDDEN pass; lower levels mean the UI is
			// still visible.
			if (level < TRIM_MEMORY_UI_HIDDEN) {
				return;
			}
			// A resumed activity means the app is still in front, so items are not reset.
			if (mForegroundActivity != null && mForegroundActivity.get() != null) {
				return;
			}
			SFLogN.info(TAG, "into background, reset sso timer");
			resetAllSSOItems();
		}

		@Override
		public void onConfigurationChanged(Configuration configuration) {
		}

		@Override
		public void onLowMemory() {
		}
	};

	/**
	 * Holder idiom: the instance is created on the first getInstance call, and the JVM's
	 * class-initialization rules make that creation happen once.
	 */
	private static final class SingletonHolder {
		private static final SSOMonitor INSTANCE = new SSOMonitor();
	}

	/**
	 * Holds the monitor weakly and drops messages once it is gone.
	 */
	private static class MonitorHandler extends Handler {
		private WeakReference<SSOMonitor> monitorRef;

		public MonitorHandler(Looper looper, SSOMonitor monitor) {
			super(looper);
			monitorRef = new WeakReference<SSOMonitor>(monitor);
		}

		@Override
		public void handleMessage(Message msg) {
			SSOMonitor monitor = monitorRef.get();
			if (monitor == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SERVER_COMMAND:
				// A new server command or a failed post cancels any pending delayed capture, so a
				// stale retry cannot run alongside the new request.
				removeMessages(MSG_POST_DELAY_CAPTURE);
				monitor.onServerCommand(msg);
				break;
			case MSG_POST_FAIL:
				removeMessages(MSG_POST_DELAY_CAPTURE);
				monitor.onPostFail(msg.arg1, (String) msg.obj);
				break;
			case MSG_POST_DELAY_CAPTURE:
				monitor.onDelayCaptureWebView(msg);
				break;
			case MSG_TRY_LOGIN:
				monitor.tryLogin((LoginTask) msg.obj);
				break;
			}
		}
	}

	/**
	 * bitmap to byte数组
	 * 
	 * @param bmp
	 * @return 返回byte数组
	 */
	private byte[] bmpToByteArray(Bitmap bmp) {
		assert bmp != null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the 80 quality value. A null return
			// reaches RecordClient.postUIInfo as the image bytes.
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 80, baos)) {
				SFLogN.error(TAG, "compress bitmap fail");
				return null;
			}
			return baos.toByteArray();
		} catch (Exception e) {
			SFLogN.error(TAG, "compress bitmap exception", e);
		}
		return null;
	}

	/**
	 * Draws the root view into an RGB_565 bitmap of the same size, overlays each web snapshot at
	 * its position, and then draws the dialog decor views on top. Any exception, such as a
	 * zero-sized root view rejected by createBitmap, yields null.
	 */
	private Bitmap capActivity(View rootView, ArrayList<View> dialogViews,
			List<com.garsadex.sdk.sso.web.WebPage> webCapture) {
		assert rootView != null;
		try {
			Bitmap screenBmp = Bitmap.createBitmap(rootView.getWidth(),
					rootView.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(screenBmp);
			rootView.draw(canvas);
			int[] lt = {0, 0};
			// lt receives the root view's screen origin, which web snapshot positions are measured
			// against.
			rootView.getLocationOnScreen(lt);
			for (com.garsadex.sdk.sso.web.WebPage webInfo : webCapture) {
				com.garsadex.sdk.sso.Garsadex_j.WebPageSnapshot capture = webInfo.getSnapshot();
				if (capture == null) {
					continue;
				}
				Bitmap webCaptureBmp = capture.Garsadex_c;
				if (webCaptureBmp != null) {
					// The first two entries of Garsadex_d are treated as screen coordinates;
					// subtracting the root origin converts them to canvas coordinates. For
					// example, a snapshot at (0, 200) over a root at (0, 75) is drawn at (0, 125).
					int wl = capture.Garsadex_d[0] - lt[0];
					int wt = capture.Garsadex_d[1] - lt[1];
					canvas.drawBitmap(webCaptureBmp, wl, wt, null);
				}
			}
			if (dialogViews != null) {
				// Dialog decor views are drawn at the canvas origin with no offset.
				for (View view : dialogViews) {
					view.draw(canvas);
				}
			}
			return screenBmp;
		} catch (Exception e) {
			SFLogN.error(TAG, "capture activity fail", e);
		}
		return null;
	}

	/**
	 * Acts only in LOGIN mode. Only the first item whose id equals the current page id is queued,
	 * so later items with the same id are never used.
	 */
	final void checkLogin(LoginReason reason) {
		if (mRunMode != RUN_MODE_LOGIN) {
			SFLogN.info(TAG, "checkLogin mRunMode:" + mRunMode);
			return;
		}
		Activity activity = mForegroundActivity.get();
		if (activity == null) {
			SFLogN.info(TAG, "checkLogin activity: null");
			return;
		}
		// The id includes the Chromium page URL only in Chromium mode; in the other modes it comes
		// from the activity alone.
		String id = getCurrentPageId(activity);
		for (com.garsadex.sdk.sso.Garsadex_m.SSOItem item : mSSOInfo) {
			String pageId = item.getId();
			if (!TextUtils.equals(id, pageId)) {
				continue;
			}
			startLogin(new LoginTask(reason, item));
			return;
		}
		SFLogN.info(TAG, "no SSOItem match this page: " + id);
	}

	/**
	 * Runs on the main thread. It builds the screenshot and control hierarchy, then queues the
	 * upload; true means queued, not delivered.
	 */
	private boolean captureCurrentActivity(View contentView, View rootView, ArrayList<View> dialogList,
			ArrayList<com.garsadex.sdk.sso.web.WebPage> webCapture, int maxLength) {
		Activity activity = mForegroundActivity.get();
		SFLogN.info(TAG, "captureCurrentActivity ...");
		if (activity == null) {
			SFLogN.error(TAG, "foreground activity is null!");
			return false;
		}
		Bitmap bitmap = capActivity(rootView, dialogList, webCapture);
        if (bitmap == null) {
			SFLogN.error(TAG, "get current activity screen capture fail");
			return false;
		}
		
		// 截图根据maxLength缩放,maxLength可支持length>width or length < width,需要做兼容
        final float scale = getScale(bitmap, maxLength);
		SFLogN.info(TAG, "captureCurrentActivity scale: " + scale + "  getWidth: "
				+ bitmap.getWidth() + "  getHeight: " + bitmap.getHeight() + "  imageMaxLength: " + maxLength);
		int[] webSize = getSendWebUISize(bitmap, scale);
		Bitmap scaleBmp;
		// 判断截图大小是否大于BITMAP最大值
        double bmpSize = getBitmapSize(bitmap);
        SFLogN.info(TAG, "before zoomImage size: " + bmpSize);
        // Measured as JPEG at quality 100 in KB. Over 500 KB, the computed scale is replaced by
        // 0.5, and the hierarchy below uses the scale of the image actually produced.
        if(bmpSize > MAX_BITMAP_SIZE){
        	// 截图生成的bitmap过大,超过500, 将缩放比例设成默认的0.5
        	scaleBmp = zoomImage(bitmap, IMAGE_DEFAULT_MIN_SCALE);
        }else{
        	// This scale is also raised to at least 0.5 inside zoomImage.
        	scaleBmp = zoomImage(bitmap, scale);
        }
        SFLogN.info(TAG, "after zoomImage size: " + getBitmapSize(scaleBmp));
        SFLogN.info(TAG, "captureCurrentActivity scaleBmp.getWidth: " + scaleBmp.getWidth()
				+ "  scaleBmp.getHeight: " + scaleBmp.getHeight());
		// Measured from the bitmap actually produced, because zoomImage may raise the scale or
		// shrink again. For example, a 1080-wide capture with maxLength 400 gives 0.37, raised to
		// 0.5 for a 540-wide image; if that is still over 500 KB it becomes 270 wide, and
		// imageScale is 0.25.
		final float imageScale = scaleBmp.getWidth() / (float) bitmap.getWidth();
		// The reported size is the real size of the uploaded bitmap.
		webSize = new int[] { scaleBmp.getWidth(), scaleBmp.getHeight() };
		// Only the full-size capture is recycled; scaleBmp is a separate bitmap handed to the
		// upload task.
		bitmap.recycle();

		// Control rectangles are scaled by the same factor as the image, so they line up with it
		// on the server side.
		mViewHierarchy.setScale(imageScale);
        boolean isReactActivity = isReactActivity(activity);
        mViewHierarchy.setReactActivity(isReactActivity);
        if(isReactActivity){
        	SFLogN.info(TAG, "current activity is ReactActivity.no use view.ID for SSO! activity is:" + activity);
        }
        Rect drawRect = com.garsadex.sdk.sso.ViewHierarchy.getScreenRect(rootView);
		mViewHierarchy.setDrawRect(drawRect);

		JSONArray uiArray = mViewHierarchy.listControls(contentView, dialogList, webCapture);

		SFLogN.info(TAG, "prepare post isReactActivity:" + isReactActivity);
		try {
			JSONObject obj = new JSONObject();
			// Page id, image size as "WxH" and the control list make up the JSON posted with the
			// image.
			obj.put("id", getPageId(activity, webCapture));
			obj.put("size", String.format("%dx%d", webSize[0], webSize[1]));
			obj.put("controls", uiArray);
			final Bitmap bmp = scaleBmp;
			final JSONObject json = obj;
			// The upload runs on the record executor, keeping the network call off the main
			// thread.
			mTimer.execute(new Runnable() {
				@Override
				public void run() {
					postUIInfo(json, bmp);
				}
			});
			return true;
		} catch (Exception e) {
			SFLogN.error(TAG, "post ui info fail", e);
		}
		return false;
	}

	final void clearError() {
		mConnFailCount = 0;
		mCurError = ERR_NONE;
		mCurErrorMsg = null;
	}

	/**
	 * Finds the item for the current page and reads each native custom control's EditText. Where
	 * the text differs from the stored value, it updates both the store and the control. The item
	 * is rewound before and after, so its cursor is left at the first control.
	 */
	private boolean collectNativeControlValue(Activity activity, CustomValueStore customValue) {
		com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoItem = null;
		String id = getCurrentPageId(activity);
		for (com.garsadex.sdk.sso.Garsadex_m.SSOItem item : mSSOInfo) {
			if (TextUtils.equals(id, item.getId())) {
				ssoItem = item;
				break;
			}
		}
		if (ssoItem == null) {
			return false;
		}
		View content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return false;
		}
		ArrayList<View> dialogViews = getDialogViews(activity);
		ssoItem.rewind();
		boolean isDataChanged = false;
		while (ssoItem.getCurrentControl() != null) {
			SSOControl ctrl = ssoItem.getCurrentControl();
			// The loop ends only when getCurrentControl() returns null, and this is the only call on the
			// item inside it. It must stay before the continue statements.
			ssoItem.moveToNextControl();

			// Web custom values arrive separately through onDataChanged; only native custom
			// controls are read here.
			if (!ctrl.isCustom() || ctrl.isWebControl()) {
				continue;
			}
			View view = mViewHierarchy.findControlView(content, dialogViews, ctrl);
			if (view == null) {
				SFLogN.error(TAG, "find control fail,id:"
						+ ctrl);
				continue;
			}
			String tag = ctrl.toString();
			String cacheValue = customValue.get(tag);
			EditText editText = (EditText) view;
			String currentValue = editText.getText().toString();
			// A missing stored value counts as empty. An empty field with nothing stored is
			// therefore not a change, while "abc" with nothing stored is.
			if (cacheValue == null) {
				cacheValue = "";
			}
			if (!TextUtils.equals(cacheValue, currentValue)) {
				isDataChanged = true;
				customValue.put(tag, currentValue);
				ctrl.setValue(currentValue);
			}
		}
		ssoItem.rewind();
		return isDataChanged;
	}

	/**
	 * Enabling loads the stored values, copies them into the controls, resets the items and tries
	 * a login. Disabling empties the item list, cancels queued steps and saves the store.
	 */
	private void enableLogin(boolean enable) {
		if (enable && mSSOInfo != null) {
			CustomValueStore.getInstance().load(mApp.getApplicationContext());
			updateCustomValue();
			resetAllSSOItems();
			checkLogin(LoginReason.RESTART_LOGIN);
		} else {
			mSSOInfo.clear();
			stopLogin();
			CustomValueStore.getInstance().save();
		}
	}

	/**
	 * The error state is cleared on both start and stop, so an old error never carries into a new
	 * recording session.
	 */
	private void enableRecord(boolean enable) {
		clearError();
		if (enable) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	/**
	 * Runs on the executor thread for each poll and blocks on the fetch. arg1 carries the command;
	 * for the error command, arg2 and obj carry the error code and message; for the command that
	 * triggers capture, arg2 carries the maximum image side.
	 */
	final void fetchServerCommand() {
		RecordClient client = new RecordClient(
				SSOConfig.getString("record_url"), SSOConfig.getString("rand_code"));
		int command = client.fetchCommand();
		Message msg = mHandler.obtainMessage(MSG_SERVER_COMMAND, command, 0, null);
		if (command == 4352) {
			msg.arg2 = client.getErrorCode();
			msg.obj = client.getErrorMsg();
		} else if (command == 4098) {
			msg.arg2 = client.getMaxSize();
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Native controls always use the native performer. Web controls use the WebView hook in
	 * WEBVIEW mode and the Chromium performer in every other mode.
	 */
	private ControlPerformer getActionPerformer(Activity activity, SSOControl control) {
		assert activity != null && control != null;
		if (control.isWebControl()) {
			if (mWebSsoMode == WEB_SSO_MODE_WEBVIEW) {
				return mWebSsoManager.getWebViewHook();
			} else {
				return mChromiumSsoManager.getControlPerformer();
			}
		} else {
			return mNativeActionPerformer;
		}
	}

	/**
	 * 以JPEG格式压缩bitmap, 然后计算获取该bitmap的字节
	 * @param bitmap bitmap图片
	 * @return 返回压缩后的大小(KB)
	 */
	private double getBitmapSize(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // The JPEG encode is used only to measure size, as bytes / 1024: 614400 bytes gives 600.0
	    // KB. Each call costs a full encode, and zoomImage calls it on every pass.
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    byte[] byteArray = baos.toByteArray();
	    return byteArray.length / 1024f;
	}

	private String getCurrentPageId(Activity activity) {
		return com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity, mWebSsoMode == WEB_SSO_MODE_CHROMIUM ?
				com.garsadex.sdk.sso.Garsadex_o.SSOUtils.getPageUrl(mChromiumSsoManager.getPageUrl(activity)) : null);
	}

	/**
	 * Flattens the map values into one list, skipping null lists. It never returns null, so
	 * mSSOInfo stays non-null. The map's iteration order decides which item checkLogin picks when
	 * two items share an id.
	 */
	private ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> getCurrentSSOItems(com.garsadex.sdk.sso.Garsadex_m.SSOInfo ssoInfo) {
		if (ssoInfo == null || ssoInfo.Garsadex_b == null) {
			return new ArrayList<>();
		}
		ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> list = new ArrayList<>();
		for (ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> items : ssoInfo.Garsadex_b.values()) {
			if (items != null) {
				list.addAll(items);
			}
		}
		return list;
	}

	/**
	 * 获取屏幕中正在展示的弹出框
	 * 
	 * @param foreground activity
	 * @return 返回弹出框View
	 */
	private ArrayList<View> getDialogViews(Activity foreground) {
		ArrayList<View> views = new ArrayList<View>();
		// A null result from the reflective lookup yields an empty dialog list.
		View[] decorViews = getWindowDecorViews();
		if (decorViews != null) {
			for (View view : decorViews) {
				if (isDialog(foreground, view)) {
					views.add(view);
				}
			}
		}
		return views;
	}

	public static SSOMonitor getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Only a single Chromium page has its URL used in the id; zero or several pages fall back to
	 * the activity-only id.
	 */
	private String getPageId(Activity activity, List<com.garsadex.sdk.sso.web.WebPage> webCapture) {
		if (mWebSsoMode == WEB_SSO_MODE_CHROMIUM && webCapture != null
				&& webCapture.size() == 1) {
			// 使用chromium webview的情况下, 如果只有一个页面
			// 那么可以直接使用url来生成page id
			return com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity,
					com.garsadex.sdk.sso.Garsadex_o.SSOUtils.getPageUrl(webCapture.get(0).Garsadex_a));
		} else {
			return com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity, null);
		}
	}

	/**
	 * 获取activity根View
	 * 
	 * @param activity
	 * @return
	 */
	private View getRootView(Activity activity) {
		assert activity != null;
		Window window = activity.getWindow();
		if (window == null) {
			return null;
		}
		View decorView = window.getDecorView();
		if (decorView == null) {
			return null;
		}
		return decorView.getRootView();
	}

	/**
	 * 获取图片的缩放比例
	 * 
	 * @param bitmap
	 * @param maxLength 用户传入的图片最大边长
	 * @return
	 */
	private float getScale(Bitmap bitmap, int maxLength) {
		float scale = 1.0f;
		// The longer side is compared with maxLength. 1080x1920 with maxLength 960 gives 0.5, and
		// 720x1280 with 1600 gives 1.0. A square image takes the height branch.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			if (bitmap.getWidth() > maxLength) {
				scale = maxLength / (float) bitmap.getWidth();
			} else {
				return scale;
			}
		} else {
			if (bitmap.getHeight() > maxLength) {
				scale = maxLength / (float) bitmap.getHeight();
			} else {
				return scale;
			}
		}
		return scale;
	}

	/**
	 * 获取发送UI hierarchy时的屏幕大小
	 * 
	 * @param bitmap
	 * @param scale
	 * @return
	 */
	private int[] getSendWebUISize(Bitmap bitmap, float scale) {
		// Casting truncates toward zero, so 1081 * 0.5 gives 540.
		return new int[] { (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale) };
	}

	/**
	 * 通过API版本获取WindowManager
	 * 
	 * @return WindowManager
	 */
	private String getWindowManagerString() {
		int apiVersion = Build.VERSION.SDK_INT;
		String windowManagerString;
		// The name of the static instance field inside mWindowManagerClass differs by API level;
		// getWindowDecorViews reads the field with this name.
		if (apiVersion >= 17) {
			windowManagerString = "sDefaultWindowManager";
		} else if (apiVersion >= 13) {
			windowManagerString = "sWindowManager";
		} else {
			windowManagerString = "mWindowManager";
		}
		return windowManagerString;
	}

	private boolean hasReactNativeClass(ClassLoader classLoader) {
        try {
            // initialize=false checks that the class exists without running its static
            // initializer. Class.forName never returns null, so reaching the check means the class
            // was found.
            Class reactRootView = Class.forName("com.facebook.react.ReactRootView", false, classLoader);
            if (reactRootView != null) {
				return true;
			}

        } catch (ClassNotFoundException e) {
            SFLogN.info(TAG ,"no ReactRootView class!");
        } catch (Exception e) {
			SFLogN.info(TAG,"find ReactRootView failed!", e);
		}
		return false;
	}

	/**
	 * 退出录制模式, 并关闭App或退出登录
	 */
	final void hostInjectAppExitRecordMode(boolean isExitApp) {

		//只在动态接入模式下处理
		if(SSOInfoManager.getInstance().getDataProvider().isHostApplication())
		{
			SFLogN.info(TAG,"hostInjectAppExitRecord call.");
			// Record mode is left first, which stops polling. The restart flag is then cleared and
			// the app mode set to playback, and the process is killed or logged out last.
			switchRunMode(SSOMonitor.RUN_MODE_NONE);
			SSOMonitor.getInstance().setRequestRestartRecording(false);
			SSOInfoManager.getInstance().updateAppSsoMode(SsoConsts.AppSsoMode.MODE_PLAYBACK);


			//最后清理相关业务
			//app动态接入,关闭进程
			if(isExitApp)
			{
				SSOInfoManager.getInstance().getDataProvider().killAppProcess(mApp);
			}
			//app响应用户指令,退出登录态
			else
			{
				SSOInfoManager.getInstance().getDataProvider().logout();
			}
		}
	}

	/**
	 * 是否忽略该activity
	 * 
	 * @param activity
	 * @return
	 */
	final boolean ignoreTheActivity(Activity activity) {
		if (activity == null) {
			return true;
		}
		// The data provider can exclude activities from playback before the class-chain check
		// runs.
		if (SSOInfoManager.getInstance().getDataProvider().ignoreActivityForPlayback(activity)) {
			return true;
		}
		Class<?> clazz = activity.getClass();
		// 忽略BaseSplash及其子类
		while (clazz != null) {
			// The superclass chain is walked, so subclasses of that splash class are ignored too.
			if (clazz.getName().equals("org.kymjs.aframe.ui.activity.BaseSplash")) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}

		return false;
	}

	/**
	 * Every call increments the counter. A server code equal to ERR_NET stops recording at once
	 * and opens the verify-code dialog. Any other code waits until the counter exceeds 3: three
	 * failures do nothing, and the fourth shows the network dialog.
	 */
	private void incErrorCount(int serverCode, String msg) {
		mConnFailCount++;
		if (serverCode == ERR_NET) {
			stopRecord();
			mCurError = ERR_RANDCODE;
			mCurErrorMsg = msg;
			showErrorDialog(mForegroundActivity.get(), ERR_RANDCODE, msg);
		} else if (mConnFailCount > MAX_CONN_FAIL_COUNT) {
			stopRecord();
			mCurError = ERR_NET;
			mCurErrorMsg = msg;
			showErrorDialog(mForegroundActivity.get(), ERR_NET, msg);
		}
	}

	private void initWorkHandler() {
		mWorkHandlerThread = new HandlerThread("WorkHandlerThread");
		mWorkHandlerThread.start();
		// The Handler is bound to the new thread's looper, so the thread must be started first or
		// getLooper would wait.
		mWorkHandler = new Handler(mWorkHandlerThread.getLooper());
	}

	/**
	 * 判断View是否为activity的弹出框
	 * 
	 * @param activity
	 * @param v
	 * @return
	 */
	private boolean isDialog(Activity activity, View v) {
		boolean isDialog = false;
		if (v == null || !v.isShown() || activity == null) {
			return false;
		}
		// Dialog contexts are often a ContextThemeWrapper around the activity, so one level is
		// unwrapped before comparing.
		Context dialogContext = v.getContext();
		if (dialogContext instanceof ContextThemeWrapper) {
			dialogContext = ((ContextThemeWrapper) dialogContext).getBaseContext();
		}
		Context activityContext = activity.getBaseContext();
		// A shown decor view counts as a dialog when its unwrapped context is the activity or the
		// activity's base context, excluding the activity's own decor view.
		if ((activity.equals(dialogContext) || activityContext.equals(dialogContext)) && v != activity.getWindow().getDecorView()) {
			isDialog = true;
		}
		return isDialog;
	}

	private boolean isReactActivity(Activity activity) {
		Class<?> clazz = activity.getClass();
		while (clazz != null) {
			// Compares names up the superclass chain, so subclasses of ReactActivity also match.
			if ("com.facebook.react.ReactActivity".equals(clazz.getName())) {
				return true;
			}
			clazz = clazz.getSuperclass();
		}
		return false;
	}

	private void notifyStateChanged() {
		// While a restart of recording is requested, the web managers are told RECORD even though
		// the mode may be NONE. In NONE web mode nobody is notified.
		int runMode = mRunMode;
		if (mRequestRestartRecording) {
			runMode = RUN_MODE_RECORD;
		}
		if(mWebSsoMode == WEB_SSO_MODE_CHROMIUM)
		{
			mChromiumSsoManager.setSsoState(runMode, mSSOInfo);
		}
		else if(mWebSsoMode == WEB_SSO_MODE_WEBVIEW)
		{
			mWebSsoManager.setSsoState(runMode, mSSOInfo);
		}
	}

	private void onDelayCaptureWebView(Message msg) {
		if (!mRecording) {
			SFLogN.info(TAG, "sso record is disable now");
			return;
		}
		SFLogN.debug(TAG, "onDelayCaptureWebView .... msg=" + msg);
		// arg2 carries imageMaxLength; obj is the HtmlHierarchyWaiter in WebView mode or the
		// captured WebPage in Chromium mode.
		int imageMaxLength = msg.arg2;
		Object obj = msg.obj;
		tryCapture(imageMaxLength,false, obj);
	}

	private void onPostFail(int errorCode, String msg) {
		SFLogN.error(TAG, "post fail,error：" + msg);
		Activity activity = mForegroundActivity.get();
		if (activity != null) {
			// The toast is shown on the main thread, because this runs from MonitorHandler.
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void onServerCommand(Message msg) {
		if (!mRecording) {
			SFLogN.info(TAG, "sso record is disable now");
			return;
		}
		SFLogN.debug(TAG, "onServerCommand .... msg=" + msg);
		int command = msg.arg1;
		// Each accepted command clears the error state, which resets the failure counter that
		// incErrorCount checks.
		if (command == 4097) {
			clearError();
		} else if (command == 4352) {
			// 服务端返回错误, arg2为错误码, obj为错误信息
			incErrorCount(msg.arg2, (String) msg.obj);
		} else if (command == 4098) {
			SFLogN.info(TAG, "SERVER_COMMAND_UI_INFO .... ");
			int max_size = msg.arg2;
			clearError();
			tryCapture(max_size, true, null);
		} else if (command == 4099) {
			SFLogN.info(TAG, "SERVER_COMMAND_RECORD_END .... ");
			clearError();
            stopRecord();
            // After polling stops, a dialog waits for acknowledgement. A host app then has its
            // process ended; otherwise the failed-reconnect path hands control back to the app.
            com.garsadex.sdk.sso.activity.utils.RecordEndDialog.show(mForegroundActivity.get(), true,
					new com.garsadex.sdk.sso.activity.utils.RecordEndDialog.Callback() {
                @Override
                public void onAcknowledged() {
					if (SSOInfoManager.getInstance().getDataProvider().isHostApplication()) {
						hostInjectAppExitRecordMode(true);
					} else {
						onReConnectResult(false);
					}
                }
            });
		} else if (command == 4100) {
            SFLogN.info(TAG, "SERVER_COMMAND_RECORD_EXIT .... ");
			clearError();
            stopRecord();
            // Same ending as above, except that a host app is logged out instead of having its
            // process ended.
            com.garsadex.sdk.sso.activity.utils.RecordEndDialog.show(mForegroundActivity.get(), false,
					new com.garsadex.sdk.sso.activity.utils.RecordEndDialog.Callback() {
                @Override
                public void onAcknowledged() {
                    clearError();
                    //app动态接入
                    if(SSOInfoManager.getInstance().getDataProvider().isHostApplication())
                    {
                        hostInjectAppExitRecordMode(false);
                    }
                    else
                    {
                        onReConnectResult(false);
                    }
                }
            });
        }
	}

	private boolean performAction(Activity activity, SSOControl control) {
		assert activity != null && control != null;
		View nativeView = null;
		// In every mode except Chromium, a view must be resolved for the control, web controls
		// included, before the performer runs; in Chromium mode nativeView stays null.
		if (mWebSsoMode != WEB_SSO_MODE_CHROMIUM) {
			View content = activity.findViewById(android.R.id.content);
			if (content == null) {
				SFLogN.error(TAG, "find content view fail,id:"
						+ com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity,null));
				return false;
			}
			nativeView = mViewHierarchy.findControlView(content, getDialogViews(activity), control);
			if (nativeView == null) {
				String webViewInfo = "find view fail,id:"
						+ com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity, null)
						+ " control:" + control
						+ "isWebControl:" + control.isWebControl();
				SFLogN.error(TAG, webViewInfo);
				return false;
			}
		}
		ControlPerformer actionPerformer = getActionPerformer(activity, control);
		if (actionPerformer != null) {
			return actionPerformer.perform(activity, control, nativeView);
		}
		return false;
	}

	/**
	 * Runs on the executor thread. A failure goes to the main handler as MSG_POST_FAIL, which also
	 * cancels any pending delayed capture.
	 */
	final void postUIInfo(JSONObject uiInfo, Bitmap bmp) {
		RecordClient client = new RecordClient(SSOConfig.getString("record_url"),
				SSOConfig.getString("rand_code"));
		SFLogN.debug(TAG, "test postUIInfo:\n", uiInfo.toString());
		if (!client.postUIInfo(uiInfo, bmpToByteArray(bmp))) {
			String errorMsg = client.getErrorMsg();
			int errorCode = client.getErrorCode();
			Message msg = mHandler.obtainMessage(MSG_POST_FAIL, errorCode, 0, errorMsg);
			mHandler.sendMessage(msg);
		}
	}

	private void regetSSOInfoAndGoBack() {
		// Leaves the current mode, clears the restart request and sets playback before either
		// logging out a host app or launching the host app from the foreground activity.
		switchRunMode(SSOMonitor.RUN_MODE_NONE);
		SSOMonitor.getInstance().setRequestRestartRecording(false);
		SSOInfoManager.getInstance().updateAppSsoMode(SsoConsts.AppSsoMode.MODE_PLAYBACK);

		if (SSOInfoManager.getInstance().getDataProvider().isHostApplication()) {
			//动态集成的,退出登录
			SSOInfoManager.getInstance().getDataProvider().logout();
		} else {
			//非动态集成,跳回App
			SSOInfoManager.getInstance().getDataProvider().launcherHostApp(mForegroundActivity.get());
		}
	}

	/**
	 * Rewinds each item's control cursor and clears its login state, so the next tryLogin with
	 * RESTART starts at the first control.
	 */
	final void resetAllSSOItems() {
		if (mSSOInfo == null) {
			return;
		}
		for (com.garsadex.sdk.sso.Garsadex_m.SSOItem item : mSSOInfo) {
			item.rewind();
			item.resetLoginState();
		}
	}

	/**
	 * 对自定义控件值进行存储, 存储前会先获取所有自定义控件的值, 如果值有修改, 同步到内存再持久化
	 * 
	 * @param activity 将要切换到后台的Activity
	 */
	final void saveCustomValue(Activity activity) {
		assert activity != null;
		if (mRunMode != RUN_MODE_LOGIN) {
			return;
		}
		CustomValueStore customValue = CustomValueStore.getInstance();
		// Native values are read from the views now; web values were staged earlier by
		// onDataChanged and are committed here.
		boolean isNativeChanged = collectNativeControlValue(activity, customValue);
		boolean isWebChanged = false;
		if (customValue.hasPending()) {
			SFLogN.info(TAG, "save uncommitted custom web values!");
			customValue.commitPending();
			isWebChanged = true;
		}
		// The store is written only when something changed.
		if (isNativeChanged || isWebChanged) {
			CustomValueStore.getInstance().save();
		}
	}

	final void showErrorDialog(Activity activity, int errCode, String msg) {
		if (activity == null || errCode == ERR_NONE) {
			return;
		}
		// The same dialog already showing on the same activity is left as is. Otherwise both
		// dialogs are closed and only the requested one is opened.
		if (errCode == ERR_RANDCODE) {
			if (mVerify != null && mVerify.getHostActivity() == activity
					&& mVerify.isShowing()) {
				return;
			}
		} else if (errCode == ERR_NET) {
			if (mReConn != null && mReConn.getHostActivity() == activity
					&& mReConn.isShowing()) {
				return;
			}
		}
		if (mVerify != null) {
			mVerify.finish();
		}
		if (mReConn != null) {
			mReConn.dismiss();
		}

		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		if (errCode == ERR_RANDCODE) {
			mVerify = new SSOVerifyCode(activity, this);
			mVerify.execute();
		} else if (errCode == ERR_NET) {
			mReConn = new SSOReconnectDialog(activity, this);
			mReConn.show();
		}
	}

	private void startLogin(LoginTask info) {
		mLogining = true;
		SFLogN.info(TAG, "startLogin, info=" + info);
		// Removing earlier queued tries means only the newest LoginTask runs.
		mHandler.removeMessages(MSG_TRY_LOGIN);
		mHandler.obtainMessage(MSG_TRY_LOGIN, info).sendToTarget();
	}

	private void startRecord() {
		mRecording = true;
		clearError();
		// A new pool is created per call, with the first poll immediate because its initial delay
		// is 0.
		mTimer = Executors.newScheduledThreadPool(2);
		mTimer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				fetchServerCommand();
			}
		}, 0, RECORD_CHECK_TIMER_INTERNAL, TimeUnit.MILLISECONDS);
	}

	final void stopLogin() {
		if (mLogining) {
			mLogining = false;
			mHandler.removeMessages(MSG_TRY_LOGIN);
		}
	}

	private void stopRecord() {
		mRecording = false;
		if (mTimer != null) {
			// shutdownNow interrupts a running fetch and drops queued uploads that have not
			// started.
			mTimer.shutdownNow();
			mTimer = null;
		}
	}

	/**
	 * Entered in two ways: from a server request (flag true, msgObj null) or from a delayed retry
	 * (flag false, msgObj holding the waiter or WebPage). In NONE web mode canCapture stays true
	 * and the capture happens at once.
	 */
	private void tryCapture(final int imageMaxLength, boolean isMsgRequestHierarchy, Object msgObj) {
		SFLogN.debug(TAG, "tryCapture ... ");
		Activity activity = mForegroundActivity.get();
		if (activity == null) {
			SFLogN.error(TAG, "foreground activity is null!");
			return;
		}

		// A retry without its waiter or page cannot continue.
		if (!isMsgRequestHierarchy && msgObj == null) {
			SFLogN.error(TAG, "error cbk data!!");
			return;
		}
		View contentView = activity.findViewById(android.R.id.content);
		if (contentView == null) {
			SFLogN.error(TAG, "get content view fail");
			return;
		}

		View rootView = getRootView(activity);
		if (rootView == null) {
			SFLogN.error(TAG, "get root view fail");
			return;
		}
		boolean canCapture = true;
		// 获取弹出框的View
		ArrayList<View> dialogList = getDialogViews(activity);
		ArrayList<com.garsadex.sdk.sso.web.WebPage> webInfo = new ArrayList<>();
		if (mWebSsoMode == WEB_SSO_MODE_WEBVIEW) {
			ArrayList<WebView> webViews = mViewHierarchy.getWebViews(contentView, dialogList);
			// Without WebViews there is no HTML to wait for, so the capture happens at once.
			if (webViews == null || webViews.size() == 0) {
				canCapture = true;
			} else if (isMsgRequestHierarchy) {
				int apiVersion = Build.VERSION.SDK_INT;
				// Below API 19 the HTML hierarchy is not requested and only native controls are
				// captured.
				if (apiVersion < 19) {
					SFLogN.info(TAG, "not support js get html hierarchy on sdk:" + apiVersion);
					canCapture = true;
				} else {
					// One waiter is shared by all WebViews and expects one callback from each; its
					// timeout starts now.
					HtmlHierarchyWaiter waiRef = new HtmlHierarchyWaiter(webViews.size(), mMaxWaitSSOWebPageReadyTime);
					for (WebView webView : webViews) {
						String token = "request_update_html_hierarchy_" + SystemClock.uptimeMillis();
						SFLogN.info(TAG, "request update html hierarchy! token:" + token);
						mWebSsoManager.runScript(webView, token, waiRef);
					}
					// 首次请求后总是延时再截图
					if (waiRef.isAllReceived()) {
						canCapture = false;
						webInfo = mWebSsoManager.getCurrentPages(webViews);
						msgObj = waiRef;
					} else {
						canCapture = false;
						msgObj = waiRef;
					}
				}
			} else {
				HtmlHierarchyWaiter waiRef = (HtmlHierarchyWaiter) msgObj;
				// On retry, the capture includes the web pages once every reply has arrived. After
				// the 5 s timeout it captures without them; otherwise it polls again.
				if (waiRef.isAllReceived()) {
					canCapture = true;
					webInfo = mWebSsoManager.getCurrentPages(webViews);
				} else if (waiRef.isTimedOut()) {
					canCapture = true;

					SFLogN.info(TAG, "wait web page data timeout!no wait!");
				} else {
					canCapture = false;
					SFLogN.info(TAG, "wait web page data!!");
				}
			}
		} else if (mWebSsoMode == WEB_SSO_MODE_CHROMIUM) {
			if (isMsgRequestHierarchy) {
				// When startCapture returns true, the capture is asynchronous: WebCaptureCallback
				// later posts MSG_POST_DELAY_CAPTURE with the page, and that message lands in the
				// else branch below. When it returns false, the capture happens at once without
				// web pages.
				canCapture = !mChromiumSsoManager.startCapture(activity, mViewHierarchy,
						mHandler, new WebCaptureCallback(imageMaxLength));
			} else {
				canCapture = true;
				webInfo.add((com.garsadex.sdk.sso.web.WebPage) msgObj);
			}
		}
		if (canCapture) {
			captureCurrentActivity(contentView, rootView, dialogList, webInfo, imageMaxLength);
		} else if (mWebSsoMode == WEB_SSO_MODE_WEBVIEW) {
			int tryInterval = 200;
			SFLogN.debug(TAG, String.format(Locale.getDefault(), "try after: %d ms", tryInterval));
			// imageMaxLength goes in arg2 because onDelayCaptureWebView reads it from there.
			Message repostMsg = mHandler.obtainMessage(MSG_POST_DELAY_CAPTURE, 0, imageMaxLength, msgObj);
			// 移除上一条需要延时的消息，再进行重新发送延时动作
			mHandler.removeMessages(MSG_POST_DELAY_CAPTURE);
			mHandler.sendMessageDelayed(repostMsg, tryInterval);
		}
	}

	private void tryLogin(LoginTask info) {
		Activity activity = mForegroundActivity.get();
		if (activity == null) {
			SFLogN.info(TAG, "in background, login aborted");
			return;
		}
		com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoItem = info.ssoItem;
		String currentPageId = getCurrentPageId(activity);
		// The page may have changed since the task was queued; a mismatch drops the task.
		if (!TextUtils.equals(ssoItem.getId(), currentPageId)) {
			SFLogN.info(TAG, "currentPageId(%s) != ssoItem.id(%s), login aborted", currentPageId, ssoItem.getId());
			return;
		}
		LoginReason reason = info.reason;
		// RESTART starts from the first control. HIERARCHY restarts only an item whose login is
		// already in progress. CONTINUE resumes at the current cursor.
		if (reason == LoginReason.RESTART_LOGIN) {
			ssoItem.rewind();
		} else if (reason == LoginReason.HIERARCHY_CHANGED) {
			if (!ssoItem.isLoginInProgress()) {
				SFLogN.info(TAG, "Hierarchy Changed, but current page(%s) not need login yet, aborted", currentPageId);
				return;
			}
			ssoItem.rewind();
		}
		// Reposts of this same task then continue from the cursor instead of rewinding.
		info.reason = LoginReason.CONTINUE_LOGIN;
		ssoItem.markLoginStarted();

		SSOControl control;
		while ((control = ssoItem.getCurrentControl()) != null) {
			// 按钮在条件不满足时跳过, 不执行动作
			boolean done = control.getType().equals("button")
					&& (!ssoItem.isAutoSubmit() || !ssoItem.hasAllEditTextValues());
			// A skipped button counts as done, so the cursor still advances past it.
			if (!done && !performAction(activity, control)) {
				SFLogN.error(TAG, "action fail,sso ctrl:"
						+ control.getDescription());
				// A failed web control waits for onWebContentChanged to queue a new try. A failed
				// native control is retried after 1 s with the same task, keeping its cursor.
				if (control.isWebControl()) {
					SFLogN.info(TAG, "WebControl, not retry, wait hierarchy changed");
				} else {
					// native控件操作失败, 1秒后重试
					SFLogN.info(TAG, "Native Control, retry after 1000");
					Message msg = mHandler.obtainMessage(MSG_TRY_LOGIN, info);
					mHandler.sendMessageDelayed(msg, 1000);
				}
				break;
			} else {
				ssoItem.moveToNextControl();
				long delay = control.getDelay();
				// A positive control delay pauses the loop; for example, a delay of 500 runs the
				// next control 500 ms later.
				if (delay > 0) {
					Message msg = mHandler.obtainMessage(MSG_TRY_LOGIN, info);
					mHandler.sendMessageDelayed(msg, delay);
					break;
				}
			}
		}
		// control is null only when the loop ran out of controls; both break paths leave it
		// non-null, so the login stays unfinished.
		if (control == null) {
			SFLogN.info(TAG, "login finish");
			ssoItem.markLoginFinished();
		}
	}

	/**
	 * 由于用户已经对该控件的内容进行了存储, 所以要同步存储的数据到内存中
	 */
	private void updateCustomValue() {
		CustomValueStore customValue = CustomValueStore.getInstance();
		for (com.garsadex.sdk.sso.Garsadex_m.SSOItem item : mSSOInfo) {
			// Items without custom controls keep their values, and their cursors are left
			// untouched.
			if (!item.hasCustomControl()) {
				// 非自定义页面, 跳过
				continue;
			}
			item.rewind();
			while (true) {
				SSOControl ctrl = item.getCurrentControl();
				if (ctrl == null) {
					break;
				}
				// The cursor advances before the control is used so the loop always moves forward.
				item.moveToNextControl();
				if (ctrl.isCustom()) {
					String id = ctrl.toString();
					ctrl.setValue(customValue.get(id));
				}
			}
			item.rewind();
		}
	}

	/**
	 * Reads the private mViews list from the window manager's static instance. From API 19 it is
	 * an ArrayList; before that it is an array. Any reflection failure returns null.
	 */
	public View[] getWindowDecorViews() {
		try {
			Field WindowsViewField;
			Field WindowsViewObjectField;
			Object WindowsViewObject;
			// 通过反射获取window view
			WindowsViewField = mWindowManagerClass.getDeclaredField("mViews");
			WindowsViewObjectField = mWindowManagerClass.getDeclaredField(getWindowManagerString());
			WindowsViewField.setAccessible(true);
			WindowsViewObjectField.setAccessible(true);
			// The instance field is static, so get() takes null as the receiver.
			WindowsViewObject = WindowsViewObjectField.get(null);
			// 判断android版本，获取全部window view
			if (Build.VERSION.SDK_INT >= 19) {
				ArrayList<View> WindowViewArray = (ArrayList<View>) WindowsViewField.get(WindowsViewObject);
				return WindowViewArray.toArray(new View[0]);
			} else {
				return (View[]) WindowsViewField.get(WindowsViewObject);
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
			return null;
		}
	}

	/**
	 * 判断录制的所有页面是否存在webControl
	 * @return
	 */
	public boolean hasRecodeWebControl() {
		if (mSSOInfo == null || mSSOInfo.size() == 0) {
			return false;
		}
		// Iterates over a copy, so a replacement of the list during the loop does not affect it.
		for (com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoItem : new ArrayList<>(mSSOInfo)) {
			if (ssoItem != null && ssoItem.hasWebControl()) {
				return true;
			}
		}
		return false;
	}

	public void init(Application app) {
		// Repeated calls do nothing; mInited is set only after every registration.
		if (mInited) {
			return;
		}
		SFLogN.info(TAG,
				String.format("init monitor, pid:%d, tid:%d",
						android.os.Process.myPid(),
						android.os.Process.myTid()));
		mApp = app;

		mForegroundActivity = new WeakReference<Activity>(null);
		com.garsadex.sdk.sso.ViewHierarchy.Garsadex_a config = new com.garsadex.sdk.sso.ViewHierarchy.Garsadex_a();
		// The web mode fixed in the constructor sets the two hierarchy config flags, and only
		// Chromium mode starts its manager here.
		switch (mWebSsoMode) {
		case WEB_SSO_MODE_CHROMIUM:
			config.Garsadex_a = true;
			config.Garsadex_b = false;
			mChromiumSsoManager.start(mHandler, this);
			break;
		case WEB_SSO_MODE_WEBVIEW:
			config.Garsadex_a = false;
			config.Garsadex_b = true;
			break;
		case WEB_SSO_MODE_NONE:
		default:
			config.Garsadex_a = false;
			config.Garsadex_b = false;
			break;
		}
		initWorkHandler();
		mViewHierarchy.setConfig(config);
		mApp.registerActivityLifecycleCallbacks(ACTIVITY_MONITOR);
		mApp.registerComponentCallbacks(COMPONENT_CALLBACKS);
		Foreground.get().addListener(FOREGROUND_LISTENER);
		mInited = true;
	}

	public boolean isRequestRestartRecording() {
		return mRequestRestartRecording;
	}

	public void notifyOnAuthLogout() {
		switchRunMode(RUN_MODE_NONE);
	}

	public void notifyOnAuthSuccess(com.garsadex.sdk.sso.Garsadex_m.SSOInfo ssoInfo) {
		setSSOInfo(ssoInfo);
	}

	public void notifyOnSsoInfoUpdated(com.garsadex.sdk.sso.Garsadex_m.SSOInfo ssoInfo) {
		// Updates arriving while recording are ignored so recorded pages are not replaced.
		if (mRunMode == RUN_MODE_LOGIN || mRunMode == RUN_MODE_NONE) {
			setSSOInfo(ssoInfo);
		}
	}

	@Override
	public void onDataChanged(String id, com.garsadex.sdk.sso.web.WebElement control, String value) {
		// With no items there is nothing to match.
		if (mSSOInfo == null || mSSOInfo.isEmpty()) {
			return;
		}
		SSOControl customControl = com.garsadex.sdk.sso.Garsadex_o.SSOUtils.findCustomControl(mSSOInfo, control, id);
		if (customControl == null) {
			SFLogN.debug(TAG, "element(%s) not found in custom web control", control.Garsadex_h);
			return;
		}
		String tag = customControl.toString();
		// Changed web values are only staged as pending; saveCustomValue commits and saves them
		// when the activity pauses.
		if (!value.equals(CustomValueStore.getInstance().get(tag))) {
			SFLogN.info(TAG, "update custom--->" + tag);
			customControl.setValue(value);
			CustomValueStore.getInstance().putPending(tag, value);
		} else {
			SFLogN.info(TAG, "custom data has cached!no need update --->" + tag);
		}
	}

	@Override
	public void onReConnectResult(boolean success) {
		// Success restarts polling within record mode; failure abandons recording and returns to
		// playback.
		clearError();
		if (success) {
			startRecord();
		} else {
			regetSSOInfoAndGoBack();
		}
	}

	@Override
	public void onVerifyResult(boolean isPass) {
		clearError();
		if (isPass) {
			// With a restart requested, a pass switches into record mode, and enableRecord starts
			// polling. Otherwise polling restarts directly.
			if (mRequestRestartRecording) {
				switchRunMode(RUN_MODE_RECORD);
			} else {
				startRecord();
			}
		} else {
			regetSSOInfoAndGoBack();
		}
		// Cleared after the switch, so the notifyStateChanged inside switchRunMode still reports
		// RECORD.
		mRequestRestartRecording = false;
	}

	@Override
	public void onWebContentChanged(String url, com.garsadex.sdk.sso.Garsadex_j.PageChangeType type) {
		// A hierarchy change continues only an item already in progress, while any other change
		// restarts that page's login.
		checkLogin(type == com.garsadex.sdk.sso.Garsadex_j.PageChangeType.HIERARCHY
				? LoginReason.HIERARCHY_CHANGED
				: LoginReason.RESTART_LOGIN);
	}

	public void runOnHandler(Runnable r) {
		// Runs the task on the main thread through the same handler as the login and capture
		// messages.
		mHandler.post(r);
	}

	public void setRequestRestartRecording(boolean request) {
		mRequestRestartRecording = request;
		notifyStateChanged();
	}

	public void setSSOInfo(com.garsadex.sdk.sso.Garsadex_m.SSOInfo ssoInfo) {
		// While a restart of recording is requested, incoming items are refused.
		if (mRequestRestartRecording) {
			SFLogN.error(TAG, "currently request recording, not set sso info");
			return;
		}
		SFLogN.info(TAG, "setSSOInfo "+ssoInfo);
		mSSOInfo = getCurrentSSOItems(ssoInfo);
		// When already in LOGIN mode, switchRunMode below only notifies, so the values and cursors
		// are refreshed here; otherwise enableLogin(true) does both.
		if (mRunMode == RUN_MODE_LOGIN) {
			updateCustomValue();
			resetAllSSOItems();
		}
		switchRunMode(RUN_MODE_LOGIN);
		// When coming from NONE, enableLogin already queued a login; startLogin removes that
		// message, so only one remains.
		checkLogin(LoginReason.RESTART_LOGIN);
	}

	public void switchRunMode(int newMode) {
		// The same mode still triggers a notification, so the web managers receive the new item
		// list.
		if (mRunMode == newMode) {
			notifyStateChanged();
			return;
		}
		SFLogN.info(TAG, "switchRunMode:%d-->%d", mRunMode, newMode);
		// Record mode can only be left for NONE; a request for any other mode is refused.
		if (mRunMode == RUN_MODE_RECORD && newMode != RUN_MODE_NONE) {
			// 防止从录制切换到登录
			SFLogN.info(TAG, "can't switch record mode to login mode");
			return;
		}
		int oldMode = mRunMode;
		// The old mode is torn down while mRunMode still holds it, so its disable code sees the
		// old state.
		switch (oldMode) {
		case RUN_MODE_LOGIN:
			enableLogin(false);
			break;
		case RUN_MODE_RECORD:
			enableRecord(false);
			break;
		case RUN_MODE_NONE:
		default:
			break;
		}
		mRunMode = newMode;
		// The web managers learn the new mode before it is enabled.
		notifyStateChanged();
		switch (mRunMode) {
		case RUN_MODE_LOGIN:
			enableLogin(true);
			break;
		case RUN_MODE_RECORD:
			enableRecord(true);
			break;
		case RUN_MODE_NONE:
		default:
			break;
		}
	}

	/**
	 * Field initializers run in textual order before the constructor body, so mWebSsoManager
	 * exists when the constructor reads it; the handler is bound to the main looper.
	 */
	private MonitorHandler mHandler = new MonitorHandler(Looper.getMainLooper(), this);
	private com.garsadex.sdk.sso.ViewHierarchy mViewHierarchy = new com.garsadex.sdk.sso.ViewHierarchy();
	private final WebViewSSOMonitor mWebSsoManager = WebViewSSOMonitor.getInstance();

	final com.garsadex.sdk.sso.Garsadex_j.ChromiumSSOManager mChromiumSsoManager = com.garsadex.sdk.sso.Garsadex_j.ChromiumSSOManager.getInstance();

	private final ControlPerformer mNativeActionPerformer = new NativeControlPerformer();
	/**
	 * Final and set only in the constructor, so every method sees one fixed web mode.
	 */
	final int mWebSsoMode;

	private SSOMonitor() {
		// An embedded Chromium takes priority over WebView SSO, which takes priority over no web
		// support.
		if (com.garsadex.sdk.sso.Garsadex_o.ChromiumUtils.isChromiumEmbedded()) {
			mWebSsoMode = WEB_SSO_MODE_CHROMIUM;
		} else if (mWebSsoManager.isWebViewSsoEnabled()) {
			mWebSsoMode = WEB_SSO_MODE_WEBVIEW;
		} else {
			mWebSsoMode = WEB_SSO_MODE_NONE;
		}
	}

	/**
	 * 图片按比例大小压缩方法
	 * 
	 * @param image 源图片
	 * @param scale 缩放比例
	 * @return 返回缩放图片
	 */
	public Bitmap zoomImage(Bitmap image, float scale) {

		//默认最小缩放比例0.5
		if(scale < IMAGE_DEFAULT_MIN_SCALE){
			// Scales below 0.5 are raised to 0.5, so a single pass never shrinks an image below
			// half size.
			scale = IMAGE_DEFAULT_MIN_SCALE;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		try {
			// filter=true smooths the result with bilinear filtering.
			Bitmap resizeBmp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
			double bmpSize = getBitmapSize(resizeBmp);
			SFLogN.info(TAG, "zoomImage get bitmap size: " + bmpSize);
			// 缩放后仍大于MAX_BITMAP_SIZE则继续缩小
			if(bmpSize > MAX_BITMAP_SIZE){
				// The image is halved again until it measures 500 KB or less; for example,
				// 1080x1920 becomes 540x960 and then 270x480. Any exception returns null.
				return zoomImage(resizeBmp, IMAGE_DEFAULT_MIN_SCALE);
			}
			return resizeBmp;
		} catch (Exception e) {
			SFLogN.error(TAG, "scale bitmap fail", e);
		}
		return null;
	}


	/**
	 * Tells tryLogin whether to rewind, resume or continue only an item already in progress.
	 */
	enum LoginReason {
		RESTART_LOGIN,
		CONTINUE_LOGIN,
		HIERARCHY_CHANGED
	}

	/**
	 * Counts one callback per WebView script request. The timeout is measured with uptime from
	 * construction, and counting and checking are synchronized.
	 */
	private static class HtmlHierarchyWaiter implements ValueCallback {
		private long startTime;
		int expectedCount;
		int timeoutMs;
		int receivedCount;

		private HtmlHierarchyWaiter(int expectedCount, int timeoutMs) {
			this.expectedCount = expectedCount;
			this.timeoutMs = timeoutMs;
			this.receivedCount = 0;
			this.startTime = SystemClock.uptimeMillis();
		}

		private synchronized void countReceived() {
			receivedCount++;
		}

		private synchronized boolean isAllReceived() {
			// This is an equality test, so with extra callbacks the count passes the expected
			// value and the retry loop ends only by timeout.
			return expectedCount == receivedCount;
		}

		private boolean isTimedOut() {
			return (SystemClock.uptimeMillis() - startTime) > timeoutMs;
		}

		public void onHierarchyReceived(String res) {
			SFLogN.info(
					TAG,
					String.format(Locale.getDefault(), " get html hierarchy over ! [%d/%d] value:%s",
							receivedCount, expectedCount, res));
			countReceived();
		}

		@Override
		public void onReceiveValue(Object value) {
			// The received value is cast to String before it is logged and counted.
			onHierarchyReceived((String) value);
		}
	}

	/**
	 * reason is mutable: tryLogin switches it to CONTINUE so reposted tasks resume at the cursor.
	 * ssoItem is fixed.
	 */
	private static class LoginTask {
		public LoginReason reason;
		public final com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoItem;

		public LoginTask(LoginReason reason, com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoItem) {
			this.reason = reason;
			this.ssoItem = ssoItem;
		}

		@Override
		public String toString() {
			return  "{reason: " + reason + ", page: " + ssoItem.getId() + "}";
		}
	}

	private class WebCaptureCallback implements com.garsadex.sdk.sso.Garsadex_j.WebCaptureListener {
		private final int imageMaxLength;

		private WebCaptureCallback(int imageMaxLength) {
			this.imageMaxLength = imageMaxLength;
		}

		@Override
		public void onWebPageCaptured(Activity activity, com.garsadex.sdk.sso.web.WebPage webCapture) {
			//捕获时的activity,并不是当前最前台的activity,此处已无效了
			if (activity != mForegroundActivity.get()) {
				return;
			}
			// arg2 carries imageMaxLength and obj the WebPage, which tryCapture's Chromium retry
			// branch adds to the capture.
			mHandler.obtainMessage(MSG_POST_DELAY_CAPTURE, 0, imageMaxLength, webCapture).sendToTarget();
		}
	}
}
