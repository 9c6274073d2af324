/*
 * Presents a sandboxed app with its own clipboard in place of the system one, and decides what is
 * read from and written to the system clipboard. The hook installed by registerHooks sends
 * clipboard calls to defaultInvoke, which answers reads from currentClip and routes writes through
 * setPrimaryClip. currentClip is fed from clipSlots[0] (the system clip, via the listener stub and
 * handler) or clipSlots[1] (the shared secure clip, via broadcasts between PERMISSION holders),
 * depending on bits of config.getMode(). init must run once before any of this, since it resolves
 * the service, its interface variant and all receivers.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.IOnPrimaryClipChangedListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.IsolateUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 默认的剪切板实现。
 */
public class ClipBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final String TAG = "DefaultClipBusiness";
    /** Held by the sandboxed apps of one signer, which alone share the secure clipboard. */
    private static final String PERMISSION = "com.garsadex.permission.SECURE_CLIPBOARD";

    /**
     * Single per-process instance, created lazily by getInstance under the class lock.
     */
    private static ClipBusiness instance;
    /**
     * App-side clipboard listeners. Guarded by its own monitor. Duplicates are kept, and each
     * registration is notified once per change.
     */
    private final List<IOnPrimaryClipChangedListener> listeners = new ArrayList<>();
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub registry;
    /**
     * Clipboard binder from SandboxManager. It receives every system read, write and listener
     * call, using the interface variant chosen by detectClipboardVersion.
     */
    private IInterface clipboardService;
    /**
     * Android user number, derived in init from the app uid. The C variant of the clipboard calls
     * passes it.
     */
    private int userId;
    private String packageName;
    /**
     * Interface-variant flags, set only by detectClipboardVersion. When hasClipC is true,
     * detection stops before the two B flags are checked, so they stay false.
     */
    private boolean hasClipC;
    private boolean hasClipBGet;
    private boolean hasClipBHas;
    /**
     * Index 0 holds the last system clip seen; index 1 holds the last secure clip received from
     * another sandboxed app.
     */
    ClipData[] clipSlots = new ClipData[]{null, null};
    /**
     * Which slot was updated most recently: 0 after a system change, 1 after a secure change. It
     * is passed to peers with each response.
     */
    int latest = 0;
    /**
     * The clip this app actually sees. Read by getPrimaryClip, hasPrimaryClip, hasClipboardText
     * and getPrimaryClipDescription; null means empty.
     */
    ClipData currentClip = null;
    Context appContext;
    String latestSecureApp;
    /**
     * Read once at construction. Its mode bits (1, 2, 4, 8) and max length drive every branch
     * below.
     */
    com.garsadex.sdk.sandbox.config.ClipboardConfig config = (com.garsadex.sdk.sandbox.config.ClipboardConfig) ConfigManager.getConfig("clipboard");
    /**
     * True once secure data has been received, either as a response or as a change broadcast. It
     * blocks later responses, and it gates whether this app answers peers' requests.
     */
    boolean initDone = false;
    /**
     * Accepts the reply to requestSecureClipboardData and fills the secure slot.
     */
    private final BroadcastReceiver respondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the first reply counts. A later one, or one after a change broadcast, is
            // dropped.
            if (initDone || intent == null)
                return;
            initDone = true;
            clipSlots[1] = getClipDataFromIntent(intent);
            latestSecureApp = getPackageNameFromIntent(intent);
            // If the reply lacks extra_latest, the local value is kept.
            latest = intent.getIntExtra("extra_latest", latest);
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "Clipboard Init Done," +
                    "mLatest: " + latest + "," +
                    "mLatestCopiedSecureApp: " + latestSecureApp);
            // When the peer's newest data was secure and bit 8 is set, the secure clip is applied
            // to currentClip without notifying, since this happens during startup.
            if (latest == 1 && (config.getMode() & 8) != 0) {
                updateClipDataForIsolateEvent(latestSecureApp, false);
            }
        }
    };
    /**
     * Answers another app's request for secure data, but only once this app has data of its own.
     */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An uninitialized app returns without aborting, so the ordered broadcast continues to
            // the next peer.
            if (!initDone || intent == null)
                return;
            // Stops the ordered request here, so only this initialized peer replies.
            abortBroadcast();
            String RESPOND_ACTION = intent.getStringExtra("extra_respond_action");
            if (TextUtils.isEmpty(RESPOND_ACTION)) return;
            // The reply goes to the requester's per-package action named in the request, not to a
            // fixed action.
            intent = new Intent(RESPOND_ACTION);
            putClipData(intent, clipSlots[1]);
            putPackageName(intent, latestSecureApp);
            intent.putExtra("extra_latest", latest);
            appContext.sendBroadcast(intent, PERMISSION);
        }
    };
    /**
     * Receives a clip copied in another sandboxed app. It updates the secure slot, marks it as
     * newest and, under bit 8, exposes it with notification.
     */
    private final BroadcastReceiver changedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "Secure Clipboard Changed: " + SandboxManager.getContext().getPackageName());
            // Setting initDone here also makes a late reply to the startup request be ignored.
            initDone = true;
            clipSlots[1] = getClipDataFromIntent(intent);
            latest = 1;
            latestSecureApp = getPackageNameFromIntent(intent);
            if ((config.getMode() & 8) != 0) {
                updateClipDataForIsolateEvent(latestSecureApp, true);
            }
        }
    };
    /**
     * On a switch-to-H5 broadcast, only an H5 app reacts. Under bit 8 it re-evaluates the secure
     * clip with notification; otherwise it falls back to the system clip.
     */
    private final BroadcastReceiver h5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "onReceive: switch to H5 app ");
            if (ConfigManager.isH5App()) {
                if ((config.getMode() & 8) != 0) {

                    updateClipDataForIsolateEvent(latestSecureApp, true);
                } else {
                    currentClip = clipSlots[0];
                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "System Clipboard Changed");
                ClipData clipData = getSystemPrimaryClip();
                // A clip carrying the intercepted marker was written by this class through
                // interceptClipData, so it is skipped. This keeps the system slot unchanged by the
                // app's own filtered writes.
                if (isInterceptedClipData(clipData)) {
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "handleMessage isInterceptedClipData:true " + clipData);
                    return;
                }
                clipSlots[0] = clipData;
                latest = 0;
                // Without bit 2, a system change is recorded in slot 0 but not shown to the app.
                if ((config.getMode() & 2) != 0) {
                    currentClip = clipSlots[0];
                    notifyListeners();
                }
            }
        }
    };
    /**
     * Registered with the real service in startSystemClipboardMonitor. Each system clipboard
     * change becomes message 1 on the handler.
     */
    private final IOnPrimaryClipChangedListener.Stub clipChangedStub = new IOnPrimaryClipChangedListener.Stub() {
        @Override
        public void dispatchPrimaryClipChanged() {
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Private. Instances come only from getInstance. Calls init, so construction registers
     * receivers and the system listener.
     */
    private ClipBusiness(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub registry) {
        this.registry = registry;
        init();
    }

    /**
     * The package argument is ignored. The answer depends only on currentClip having at least one
     * item.
     */
    public boolean hasPrimaryClip(String packageName) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "hasPrimaryClip");
        return currentClip != null && currentClip.getItemCount() > 0;
    }

    /**
     * True only when the first item of currentClip has non-empty text. An item holding only a URI
     * or intent counts as false.
     */
    private boolean hasClipboardText(String packageName) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "hasClipboardText");
        return currentClip != null &&
                currentClip.getItemCount() > 0 &&
                !TextUtils.isEmpty(currentClip.getItemAt(0).getText());

    }

    /**
     * Returns the description of currentClip, or null when it is null. The package argument is
     * unused.
     */
    private ClipDescription getPrimaryClipDescription(String packageName) {
        ClipData cd = currentClip;
        return cd != null ? cd.getDescription() : null;
    }

    /**
     * Reads the real system clip using the variant picked at detection. C passes package and
     * userId, B passes nothing (when hasClipBGet), A passes the package. Any failure is logged and
     * gives null.
     */
    final ClipData getSystemPrimaryClip() {
        try {
            return hasClipC ?
                    IClipboard.IClipboardC.getPrimaryClip.call(clipboardService, packageName, userId) :
                    (hasClipBGet ?
                            IClipboard.IClipboardB.getPrimaryClip.call(clipboardService) :
                            IClipboard.IClipboardA.getPrimaryClip.call(clipboardService, packageName));
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "Get SystemClipboard Data Failed", e);
        }
        return null;
    }

    /**
     * Probes which clipboard method signatures exist. Each probe's exception is swallowed, leaving
     * its flag false, so the A variant is the fallback everywhere.
     */
    private void detectClipboardVersion() {
        try {
            hasClipC = IClipboard.IClipboardC.hasPrimaryClip.isExist();
            if (hasClipC) return;
        } catch (Exception e) {
        }
        try {
            hasClipBGet = IClipboard.IClipboardB.getPrimaryClip.isExist();
        } catch (Exception e) {
        }
        try {
            hasClipBHas = IClipboard.IClipboardB.hasPrimaryClip.isExist();
        } catch (Exception e) {
        }
    }

    /**
     * On JellyBean and later the clip travels as the intent's ClipData; before that, as a
     * parcelable extra. getClipDataFromIntent reads it back the same way.
     */
    @SuppressLint("NewApi")
    private static Intent putClipData(Intent intent, ClipData clipData) {
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastJellyBean()) {
            intent.setClipData(clipData);
        } else {
            intent.putExtra("extra_clipdata", clipData);
        }
        return intent;
    }

    /**
     * True only when the first item's intent has is_interceptedClipData set. Null, empty or
     * item-without-intent clips give false.
     */
    final boolean isInterceptedClipData(ClipData clipData) {
        if (clipData == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, "isInterceptedClipData clipdata is null");
            return false;
        }
        int count = clipData.getItemCount();
        if (count < 1) return false;
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return false;
        }
        Intent intent = item.getIntent();
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("is_interceptedClipData", false);
    }

    private ClipData.Item getFirstItem(ClipData clipData) {
        int count = clipData.getItemCount();
        return count > 0 ? clipData.getItemAt(0) : null;
    }

    /**
     * Chooses what the app sees after secure data arrives from srcPackage. If the paste-in
     * isolation rule applies to that source, updateCurrentClip decides; otherwise the secure slot
     * is shown. notify controls whether listeners are told.
     */
    private void updateClipDataForIsolateEvent(String srcPackage, boolean notify) {
        boolean needIsolateForEvent;
        if (IsolateUtils.isIsolateForEvent(IsolateUtils.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN, srcPackage)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, ture");
            needIsolateForEvent = true;
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "updateClipDataForIsolateEvent needIsolateForEvent, false");
            needIsolateForEvent = false;
        }
        if (needIsolateForEvent) {
            updateCurrentClip();
        } else {
            currentClip = clipSlots[1];
        }
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Under isolation, bit 2 shows the live system clip. Without bit 2, a one-item plain-text clip
     * holding SandboxTexts.N1 is shown instead.
     */
    private void updateCurrentClip() {
        if ((config.getMode() & 2) != 0) {
            currentClip = getSystemPrimaryClip();
        } else {
            ClipData.Item item = new ClipData.Item(com.garsadex.sdk.sandbox.common.Garsadex_g.SandboxTexts.N1, null, null);
            currentClip = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        }
    }

    /**
     * Returns null for a null intent, and also when extra_packagename is absent.
     */
    private static String getPackageNameFromIntent(Intent intent) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, "getPackageNameFromIntent failed, reason: intent is null");
            return null;
        }
        return intent.getStringExtra("extra_packagename");
    }

    private static Intent putPackageName(Intent intent, String packageName) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, "putPackageNameIntoIntent failed, reason: intent is null");
            return null;
        }
        return intent.putExtra("extra_packagename", packageName);
    }

    /**
     * Reduces a clip to a single plain-text item from its first item's text, marked with an intent
     * so the handler can recognize it. A clip with no items or no text yields an item with null
     * text.
     */
    private ClipData interceptClipData(ClipData clipData) {
        if (clipData == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, "interceptClipData clipdata is null");
            return null;
        }
        CharSequence text = getFirstItemText(clipData);
        synchronized (this) {
            // Truncation applies only when maxLength is positive. For example, with maxLength 5,
            // "abcdefgh" becomes "abcde" via subSequence(0, 5).
            if (config.getMaxLength() > 0 && text != null && text.length() > config.getMaxLength()) {
                text = text.subSequence(0, config.getMaxLength());
            }
        }
        Intent intent = new Intent();
        intent.putExtra("is_interceptedClipData", true);
        ClipData.Item item = new ClipData.Item(text, intent, null);
        clipData = new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
        return clipData;
    }

    /**
     * Counterpart of putClipData. Reads the ClipData from the JellyBean-or-later field, or from
     * the extra on older versions.
     */
    @SuppressLint("NewApi")
    private static ClipData getClipDataFromIntent(Intent intent) {
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastJellyBean()) {
            return intent.getClipData();
        } else {
            return (ClipData) intent.getParcelableExtra("extra_clipdata");
        }
    }

    /**
     * Only the parent from the first call is used. Later calls return the existing instance
     * whatever parent they pass.
     */
    public static ClipBusiness getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub parent) {
        synchronized (ClipBusiness.class) {
            if (instance == null) {
                instance = new ClipBusiness(parent);
            }
            return instance;
        }
    }

    private CharSequence getFirstItemText(ClipData clipData) {
        ClipData.Item item = getFirstItem(clipData);
        if (item != null) {
            return item.getText();
        }
        return null;
    }

    /**
     * Seeds the system slot first and asks peers for secure data before registering this app's own
     * request receiver, so its own request is not answered by itself.
     */
    private void init() {
        appContext = SandboxManager.getContext();
        packageName = appContext.getPackageName();
        clipboardService = SandboxManager.getBaseClipBoardManager();
        // Android uids are userId*100000 plus the app id. For example, uid 1010123 gives user 10.
        userId = appContext.getApplicationInfo().uid / 100000;
        detectClipboardVersion();
        clipSlots[0] = getSystemPrimaryClip();
        latest = 0;
        if ((config.getMode() & 2) != 0) {
            currentClip = clipSlots[0];
        }
        // Registers the reply receiver and clears initDone before the request is sent, so a fast
        // reply is not missed.
        requestSecureClipboardData();
        Random rand = new Random(System.currentTimeMillis());
        IntentFilter intentFilter = new IntentFilter("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        // A random priority from 0 to 999, so the order in which peers see a request, and which
        // one answers first, is not fixed.
        intentFilter.setPriority(rand.nextInt(1000));
        appContext.registerReceiver(requestReceiver, intentFilter, PERMISSION, null);
        intentFilter = new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
        appContext.registerReceiver(changedReceiver, intentFilter, PERMISSION, null);
        intentFilter = new IntentFilter("com.garsadex.action.ACTION_SECURE_CLIPBOARD_SWITCH_TO_H5");
        // Registered without a permission, unlike the two secure-clipboard receivers.
        appContext.registerReceiver(h5Receiver, intentFilter);
        startSystemClipboardMonitor();
    }

    /**
     * Copies the list under the lock and calls listeners outside it. A listener that adds or
     * removes itself during dispatch cannot deadlock or disturb the loop. A RemoteException is
     * logged and the rest are still called.
     */
    final void notifyListeners() {
        Object[] listeners;
        synchronized (this.listeners) {
            if (this.listeners.size() <= 0) return;
            listeners = this.listeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((IOnPrimaryClipChangedListener) listeners[i]).dispatchPrimaryClipChanged();
            } catch (RemoteException e) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "", e);
            }
        }
    }

    /**
     * The reply action is built from this app's package name, so each app has its own response
     * channel.
     */
    private void requestSecureClipboardData() {
        final String RESPOND_ACTION = appContext.getPackageName() + ".action.ACTION_RESPOND_SECURE_CLIPBOARD_DATA";
        IntentFilter intentFilter = new IntentFilter(RESPOND_ACTION);
        appContext.registerReceiver(respondReceiver, intentFilter, PERMISSION, null);
        initDone = false;
        Intent intent = new Intent("com.garsadex.action.ACTION_REQUEST_SECURE_CLIPBOARD_DATA");
        intent.putExtra("extra_respond_action", RESPOND_ACTION);
        appContext.sendOrderedBroadcast(intent, null);
    }

    /**
     * Uses the C variant, then B only when hasClipBHas is set, else A. A failure is only logged,
     * and the system slot is then never refreshed by changes.
     */
    private void startSystemClipboardMonitor() {
        try {
            if (hasClipC) {
                IClipboard.IClipboardC.addPrimaryClipChangedListener.call(clipboardService, clipChangedStub, packageName, userId);
            } else if (hasClipBHas) {
                IClipboard.IClipboardB.addPrimaryClipChangedListener.call(clipboardService, clipChangedStub);
            } else {
                IClipboard.IClipboardA.addPrimaryClipChangedListener.call(clipboardService, clipChangedStub, packageName);
            }
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("DefaultClipBusiness", "startSystemClipboardMonitor failed ", e);
        }
    }

    /**
     * Does nothing without a registry. Otherwise it adds one hook named hook_all, which passes
     * calls to defaultInvoke and is enabled only if the config enables that name.
     */
    @Override
    public void registerHooks() {
        if (registry == null) {
            return;
        }
        registry.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
            @Override
            public Object onCall(Object proxy, Method method, Object... args) {
                return defaultInvoke(proxy, method, args);
            }

            @Override
            public String getMethodName() {
                return "hook_all";
            }

            @Override
            public boolean isEnabled() {
                return config.isMethodEnable(getMethodName());
            }
        });

    }

    /**
     * Dispatches by method name. The package argument sits at args[1] for setPrimaryClip and
     * addPrimaryClipChangedListener, and at args[0] for the reading methods; this app's package is
     * used when it is absent. Handled calls never reach the real service.
     */
    private Object defaultInvoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        String packageName = this.packageName;
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "defaultInvoke called " + name);
        if (name.equals("setPrimaryClip")) {
            String pkg = null;
            if (args.length >= 2) {
                pkg = (String) args[1];
            } else {
                pkg = packageName;
            }
            setPrimaryClip((ClipData) args[0], pkg);
            return null;
        } else if (name.equals("getPrimaryClip")) {
            String pkg = null;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            } else {
                pkg = packageName;
            }
            return getPrimaryClip(pkg);
        } else if (name.equals("getPrimaryClipDescription")) {
            String pkg = null;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            } else {
                pkg = packageName;
            }
            return getPrimaryClipDescription(pkg);
        } else if (name.equals("hasPrimaryClip")) {
            String pkg = null;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            } else {
                pkg = packageName;
            }
            return hasPrimaryClip(pkg);
        } else if (name.equals("addPrimaryClipChangedListener")) {
            String pkg = null;
            if (args.length >= 2) {
                pkg = (String) args[1];
            } else {
                pkg = packageName;
            }
            addListener((IOnPrimaryClipChangedListener) args[0], pkg);
            return null;
        } else if (name.equals("removePrimaryClipChangedListener")) {
            // also forwarded to the real service below
            removeListener((IOnPrimaryClipChangedListener) args[0]);
        } else if (name.equals("hasClipboardText")) {
            String pkg = null;
            if (args != null && args.length >= 1) {
                pkg = (String) args[0];
            } else {
                pkg = packageName;
            }
            return hasClipboardText(pkg);
        } else if (name.equals("addData")) {
            // addData and UpdateClipboardDB are consumed as no-ops returning null, and getData
            // always answers with an empty list.
            return null;
        } else if (name.equals("UpdateClipboardDB")) {
            return null;
        } else if (name.equals("getData")) {
            return Collections.EMPTY_LIST;
        }
        // Unmatched names, and removePrimaryClipChangedListener after its local removal, are
        // invoked reflectively. Whatever invoke throws, including an InvocationTargetException
        // wrapper, is rethrown as is through sneakyThrow.
        try {
            return method.invoke(proxy, args);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The app-visible clip changes and listeners are notified before any system write, so a failed
     * write still leaves the app seeing its own copy.
     */
    public void setPrimaryClip(ClipData clipData, String packageName) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "setPrimaryClip");
        currentClip = clipData;
        notifyListeners();
        // With bit 1 clear, the system only ever gets the truncated, marked form, and nothing at
        // all when maxLength is zero or negative.
        if ((config.getMode() & 1) == 0) {
            synchronized (this) {
                if (config.getMaxLength() > 0) {
                    ClipData intercepted = interceptClipData(clipData);
                    try {
                        if (hasClipC) {
                            IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, intercepted, packageName, userId);
                        } else if (hasClipBHas) {
                            IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, intercepted);
                        } else {
                            IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, intercepted, packageName);
                        }
                    } catch (Exception e) {
                        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "setPrimaryClip Failed", e);
                    }
                }
            }
        } else {
            // With bit 1 set, the unmodified clip goes to the system. Lacking the marker, it comes
            // back through the handler into slot 0.
            try {
                if (hasClipC) {
                    IClipboard.IClipboardC.setPrimaryClip.call(clipboardService, clipData, packageName, userId);
                } else if (hasClipBHas) {
                    IClipboard.IClipboardB.setPrimaryClip.call(clipboardService, clipData);
                } else {
                    IClipboard.IClipboardA.setPrimaryClip.call(clipboardService, clipData, packageName);
                }
            } catch (Exception e) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "setPrimaryClip Failed", e);
            }
        }
        // Bit 4 shares the copy with other PERMISSION holders, whose changedReceiver stores it as
        // their secure clip, tagged with this app's package id.
        if ((config.getMode() & 4) != 0) {
            Intent intent = new Intent("com.garsadex.action.ACTION_SECURE_CLIPBOARD_CHANGED");
            putClipData(intent, clipData);
            putPackageName(intent, ConfigManager.getPackageId());
            appContext.sendBroadcast(intent, PERMISSION);
        }
    }

    public ClipData getPrimaryClip(String packageName) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "getPrimaryClip");
        return currentClip;
    }

    /**
     * Applies the same rules as setPrimaryClip without writing. Bit 1 passes the clip through, a
     * positive maxLength truncates and marks it, and otherwise null is returned.
     */
    public ClipData filterClipData(ClipData clipData) {
        if ((config.getMode() & 1) != 0) {
            return clipData;
        }
        if (config.getMaxLength() > 0) {
            clipData = interceptClipData(clipData);
        } else {
            clipData = null;
        }
        return clipData;
    }

    /*-----------------------------Listeners------------------------------*/

    private void addListener(IOnPrimaryClipChangedListener listener, String packageName) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "addPrimaryClipChangedListener");
        synchronized (this.listeners) {
            // No duplicate check, so registering the same listener twice doubles its callbacks.
            listeners.add(listener);
        }
    }

    private void removeListener(IOnPrimaryClipChangedListener listener) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "removePrimaryClipChangedListener");
        synchronized (this.listeners) {
            // Removes one occurrence only. It is a no-op for a listener never added.
            listeners.remove(listener);
        }
    }
}
