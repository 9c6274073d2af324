/*
 * Adds a watermark to each window the app adds through the window session. The add-family hooks
 * pass their arguments to hookWatermark, which reaches the window's root view by reflection. It
 * then either appends a WaterMarkView to a root FrameLayout or draws a WaterMarkDrawable in the
 * view's overlay. The singleton activates only when the "water_mark" config enables hooking, and
 * registerHooks() must follow construction. Watermark views are tracked by weak references so
 * refreshWaterMark can invalidate live ones, and both policy updates and returning to the
 * foreground reapply the config and refresh them.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewOverlay;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.ReflectHelper;
import com.garsadex.sdk.sandbox.config.WaterMarkConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class WaterMarkBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static WaterMarkBusiness instance;
    /**
     * Package-private so the hook classes can check per-method enablement. It is set once in the
     * constructor; applyConfig reads its own local copy and never replaces it.
     */
    WaterMarkConfig waterMarkConfig;
    /**
     * Supplies watermark content to new views and drawables. It is null when hooking is disabled
     * or when the config turns the watermark off.
     */
    private WaterMarkProvider provider;
    /**
     * Stays null when hooking is disabled, which makes registerHooks() a no-op.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g.WindowSessionStub windowSessionHook;
    /**
     * Reentrancy flag for addWatermarkGuarded, because adding or removing the watermark view fires
     * the hierarchy listener again.
     */
    private AtomicBoolean addingWatermark = new AtomicBoolean(false);
    /**
     * Weak references let windows be collected while they are tracked. The concurrent backing map
     * allows iteration while entries are added elsewhere.
     */
    private Set<WeakReference<View>> watermarkViews =
            Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<View>, Boolean>());

    private WaterMarkBusiness() {
        waterMarkConfig = ConfigManager.getConfig("water_mark");
        com.garsadex.sdk.sandbox.common.Preconditions.checkNotNull(waterMarkConfig);
        // With hooking off, the constructor stops before a provider, stub or foreground listener
        // exists, so later calls see provider and windowSessionHook as null.
        if (!waterMarkConfig.isHookEnabled()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "watermark hook invalid by config");
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "watermark hook valid in config");
        provider = new WaterMarkProvider(SandboxManager.getContext());
        // 应用当前配置
        applyConfig();
        windowSessionHook =
                com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g.WindowSessionStub.getInstance();
        if (isProxyInPlace(windowSessionHook)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "hook window session watermark success");
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("WaterMarkBusiness", "hook window session watermark failed");
        }
        // Registered last, so foreground handling starts only after the provider and stub are set.
        Foreground.get().addListener(new ForegroundListener(this));
    }

    /**
     * Collects cleared references first and removes them in one pass; with an empty set it returns
     * at once.
     */
    final void removeDeadViews() {
        if (watermarkViews.isEmpty()) {
            return;
        }
        Set<WeakReference<View>> deadViews = new HashSet<>();
        for (WeakReference<View> ref : watermarkViews) {
            if (ref.get() == null) {
                deadViews.add(ref);
            }
        }
        if (deadViews.size() > 0) {
            watermarkViews.removeAll(deadViews);
        }
    }

    /**
     * Rereads the config on every call. A null config keeps the current provider and only calls
     * reloadText on it, a false isWaterMarkEnabled() drops the provider, and a true one makes one if
     * there is none.
     */
    final void applyConfig() {
        // This local shadows the field, so the field keeps the config read in the constructor.
        WaterMarkConfig waterMarkConfig = ConfigManager.getConfig("water_mark");
        if (waterMarkConfig == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "WatermarkConfig is null, change nothing");
            if (provider != null) {
                provider.reloadText();
            }
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "WatermarkConfig=" + waterMarkConfig);
        if (!waterMarkConfig.isWaterMarkEnabled()) {
            provider = null;
            return;
        }

        if (provider == null) {
            // an earlier policy turned the watermark off
            provider = new WaterMarkProvider(SandboxManager.getContext());
        }
        provider.reloadText();
    }

    /**
     * The flag makes nested calls triggered by addWatermarkToFrame's own view changes return
     * early, so only the outermost call adds the watermark.
     */
    final void addWatermarkGuarded(FrameLayout frame) {
        if (addingWatermark.get()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "mAddingWatermark = " + addingWatermark.get());
            return;
        }
        addingWatermark.set(true);
        addWatermarkToFrame(frame);
        addingWatermark.set(false);
    }

    /**
     * Clears the accessibility manager's high-text-contrast flag through a mirror field, and logs
     * instead of throwing if that fails. It runs before each watermark is attached and on each
     * return to the foreground.
     */
    final void compatibleHighContrastText() {
        try {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("WaterMarkBusiness", "compatibleHighContrastText called");
            AccessibilityManager systemService = (AccessibilityManager) GarsadexCore.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            com.garsadex.sdk.sandbox.base.mirror.AccessibilityManager.mIsHighTextContrastEnabled.set(systemService, false);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("WaterMarkBusiness", "compatibleHighContrastText failed", "exception happens", e);
        }
    }

    /**
     * The class lock keeps creation to one instance. A config with hooking off still yields an
     * instance, just an inactive one.
     */
    public static WaterMarkBusiness getInstance() {
        synchronized (WaterMarkBusiness.class) {
            if (instance == null) {
                instance = new WaterMarkBusiness();
            }
        }
        return instance;
    }

    /**
     * Uses postInvalidate so the redraw can be requested off the UI thread. Dead references found
     * along the way are removed after the loop, not during iteration.
     */
    final void refreshWaterMark() {
        Set<WeakReference<View>> deadView = new HashSet<>();
        for (WeakReference<View> ref :
                watermarkViews
        ) {
            View view;
            if ((view = ref.get()) != null) {
                view.postInvalidate();
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "refreshWaterMark,call view postInvalidate");
                continue;
            }
            deadView.add(ref);
        }
        if (deadView.size() > 0) {
            watermarkViews.removeAll(deadView);
        }
    }

    /**
     * Installs four hooks, or five from API 30 with addToDisplayAsUser. The add-family hooks share
     * hookWatermark, while performDrag is independent of the watermark.
     */
    @Override
    public void registerHooks() {
        if (windowSessionHook != null) {
            windowSessionHook.addHook(new AddHook(this));

            windowSessionHook.addHook(new AddToDisplayHook(this));
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                windowSessionHook.addHook(new AddToDisplayAsUserHook(this));
            }
            windowSessionHook.addHook(new AddToDisplayForTranslateHook(this));
            windowSessionHook.addHook(new PerformDragHook(this));
        }
    }

    /**
     * Reapplies the config before refreshing, so views are invalidated only after the provider has
     * been settled.
     */
    @Override
    public void onPolicyUpdated() {
        applyConfig();
        refreshWaterMark();
    }

    /**
     * Scans the arguments in order and keeps the first WindowManager.LayoutParams, or null if
     * there is none. The object in args[0] is the one whose mViewAncestor field leads to the view
     * root.
     */
    void hookWatermark(Object... args) {
        Log.i("WaterMarkBusiness", "hookWatermark start...");
        int length = args.length;
        WindowManager.LayoutParams layoutParams = null;
        for (int i = 0; i < length; ++i) {
            Object o = args[i];
            if (o instanceof WindowManager.LayoutParams) {
                layoutParams = (WindowManager.LayoutParams) o;
                break;
            }
        }
        addWatermarkToViewRoot(args[0], layoutParams);
    }

    /**
     * Follows args[0].mViewAncestor, a WeakReference, to the view root and then its mView field to
     * get the root view. Any reflection or cast failure is caught and logged at debug level, so
     * hookWatermark returns normally and the intercepted call still proceeds.
     */
    private void addWatermarkToViewRoot(Object viewRootImplObj, WindowManager.LayoutParams layoutParams) {
        if (viewRootImplObj == null) return;
        try {
            compatibleHighContrastText();
            Object viewRootImpl = ((WeakReference) ReflectHelper.findField(viewRootImplObj, "mViewAncestor").get(viewRootImplObj)).get();
            if (viewRootImpl == null) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("WaterMarkBusiness", "ViewRootImpl is null");
                return;
            }
            Object rootView = ReflectHelper.findField(viewRootImpl, "mView").get(viewRootImpl);
            addWatermark((View) rootView, layoutParams);
        } catch (Exception ex) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("WaterMarkBusiness", "add Watermark failed", ex);
        }
    }

    /**
     * Chooses the approach by root type: a FrameLayout gets a child WaterMarkView plus a hierarchy
     * listener, other views get an overlay drawable on API 18 and above, and older releases get
     * nothing.
     */
    private void addWatermark(View rootView, WindowManager.LayoutParams layoutParams) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "rootView=" + rootView);
        if (rootView == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "view is null");
            return;
        }
        int version = Build.VERSION.SDK_INT;
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("WaterMarkBusiness", "sdk build version " + version);
        if (rootView instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) rootView;
            // A ViewGroup holds a single hierarchy listener, so this replaces any listener already
            // set on that root.
            frameLayout.setOnHierarchyChangeListener(new HierarchyChangeListener(this, frameLayout));
            addWatermarkGuarded(frameLayout);
        } else if (version >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            addWatermarkToOverlay(rootView);
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "non-FrameLayout not supported under api 18");
        }
    }

    /**
     * @return whether the watermark was added
     */
    private boolean addWatermarkToFrame(FrameLayout frame) {
        assert frame != null;
        // Returns false for an empty frame or one whose last child is already the watermark. For
        // example, [content, WaterMarkView] is left as is, while [WaterMarkView, content] has the
        // watermark removed from index 0 and appended, giving [content, WaterMarkView].
        int count = frame.getChildCount();
        if (count > 0) {
            // 水印已添加
            if (frame.getChildAt(count - 1) instanceof WaterMarkView) {
                return false;
            }
        }
        // An empty frame gets no watermark, which pairs with HierarchyChangeListener emptying the
        // layout once only the watermark remains.
        if (count == 0) {
            return false;
        }

        int waterMarkIndex = -1;
        WaterMarkView waterMarkView = null;
        for (int i = 0; i < count; ++i) {
            View view = frame.getChildAt(i);
            if (view instanceof WaterMarkView) {
                waterMarkView = (WaterMarkView) view;
                waterMarkIndex = i;
                break;
            }
        }
        if (waterMarkIndex >= 0) {
            frame.removeViewAt(waterMarkIndex);
        }
        if (waterMarkView == null) {
            waterMarkView = new WaterMarkView(frame.getContext(), provider);
        }
        watermarkViews.add(new WeakReference<>(waterMarkView));
        frame.addView(waterMarkView);
        return true;
    }

    /**
     * Adds a WaterMarkDrawable to the view's overlay, then uses reflection to replace the overlay
     * group's mDrawables list with an OverlayDrawableList that keeps the watermark last. If that
     * list is already an OverlayDrawableList, the overlay was wrapped before, so the new drawable
     * is removed again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addWatermarkToOverlay(View view) {
        assert view != null;

        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "addWatermarkToOverlay above android 18");
        ViewOverlay overlay = view.getOverlay();
        if (overlay == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "water mark view ViewOverlay unsupport above android 18");
            return;
        }
        // The view is tracked before any later return, so refreshWaterMark invalidates it even
        // when the overlay turns out to be wrapped already.
        watermarkViews.add(new WeakReference<>(view));
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "water mark view added above android 18");

        WaterMarkDrawable wmDrawable = new WaterMarkDrawable(this.provider, view);
        overlay.add(wmDrawable);
        try {
            Object vg = ReflectHelper.findField(overlay, "mOverlayViewGroup").get(overlay);
            Field drawableField = ReflectHelper.findField(vg, "mDrawables");
            ArrayList<Drawable> ds = (ArrayList<Drawable>) drawableField.get(vg);
            if (ds instanceof OverlayDrawableList) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("WaterMarkBusiness", "this overlay has hooked before");
                overlay.remove(wmDrawable);
                return;
            }
            // Capacity 4 is only the starting size. If ds already ends with wmDrawable, the
            // wrapper's constructor does not add it a second time.
            drawableField.set(vg, new OverlayDrawableList<>(4, ds, wmDrawable));

        } catch (Exception ex) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("WaterMarkBusiness", "hook overlay failed", ex);
        }
    }

    /**
     * Keeps one watermark element at the end of the list: add inserts before the last element, and
     * clear leaves only the watermark, so the watermark stays last in drawing order.
     */
    private static final class OverlayDrawableList<E> extends ArrayList<E> {
        private final E watermark;

        public OverlayDrawableList(int capacity, ArrayList<E> src, E watermark) {
            super(capacity);
            if (src != null) {
                super.addAll(src);
            }

            // For example, src [a, w] stays [a, w], src [a] becomes [a, w], and a null or empty
            // src gives [w].
            int len = super.size();
            if (len > 0) {
                // assert watermark is the last item of drawable list
                // so it is drawn above the other drawables
                if (super.get(len - 1) != watermark) {
                    super.add(watermark);
                }
            } else {
                super.add(watermark);
            }

            this.watermark = watermark;
        }

        @Override
        public boolean add(E e) {
            // For [a, w], add(b) yields [a, b, w]; only an empty list appends at the end.
            int len = super.size();
            if (len > 0) {
                super.add(len - 1, e);
                return true;
            }

            return super.add(e);
        }

        @Override
        public void clear() {
            // After clear() the list is [w], so it is never empty.
            super.clear();
            super.add(watermark);
        }
    }
}
