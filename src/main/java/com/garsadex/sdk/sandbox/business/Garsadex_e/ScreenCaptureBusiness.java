/*
 * Applies the platform's secure-window flag, which keeps a window out of screenshots and screen
 * recordings, according to the "capture_screen" config. There are two paths. onPolicyUpdated sets
 * or clears the flag on the current top activity and pushes the changed attributes to the window
 * manager. The hook added by registerHooks adds the flag to LayoutParams passed through
 * intercepted window-session calls while the config is enabled. One lazily built instance holds
 * the config and the stub, and the stub is fetched only when the config's hook switch is on.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_e;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.BaseConfig;

import java.lang.reflect.Method;

public class ScreenCaptureBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * Assigned only in the constructor and read by the hook's isEnabled and onCall, so the hook
     * always consults this reference rather than fetching the config again.
     */
    BaseConfig screenCaptureConfig;
    /**
     * Stays null unless the hook switch was on at construction, and registerHooks checks it before
     * adding anything.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g.WindowSessionStub windowSession;
    /**
     * Read and written only under the class lock in getInstance.
     */
    private static ScreenCaptureBusiness instance;

    private ScreenCaptureBusiness() {
        screenCaptureConfig = ConfigManager.getConfig("capture_screen");
        assert screenCaptureConfig != null;
        // When the hook is off, windowSession stays null. registerHooks() then registers nothing,
        // but onPolicyUpdated() still applies the flag to the top activity.
        if (!screenCaptureConfig.isHookEnabled()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("ScreenCaptureBusiness", "screenCapture hook invalid by config");
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "screenCapture hook valid, config " + screenCaptureConfig.toString());
        windowSession = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g.WindowSessionStub.getInstance();
        // The result of this check only decides which line is logged, and construction continues
        // the same way either way.
        if (isProxyInPlace(windowSession)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "hook window session screenCapture success");
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("ScreenCaptureBusiness", "hook window session screenCapture failed");
        }
    }

    /**
     * Takes the class lock on every call, so at most one instance is built even when threads race,
     * and the config read and stub lookup run on the first call only.
     */
    public static ScreenCaptureBusiness getInstance() {
        synchronized (ScreenCaptureBusiness.class) {
            if (instance == null) {
                instance = new ScreenCaptureBusiness();
            }
        }
        return instance;
    }

    @Override
    public void onPolicyUpdated() {
        // Fetched again on each update into a local that shadows the field, so this path uses
        // whatever ConfigManager returns now rather than the constructor's reference.
        BaseConfig screenCaptureConfig = ConfigManager.getConfig("capture_screen");
        Activity activity = Foreground.get().getTopActivity();
        // With no top activity there is no window to change, so nothing is logged or modified.
        if (activity == null) {
            return;
        }

        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to response Emmpolicy");

        // lp is edited below as well as the window, so that it carries the new flag when it is
        // handed to updateViewLayout.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (lp != null) {
            if (screenCaptureConfig.isEnabled()) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to set screen forbidden valid");

                // The other bits are kept: if lp.flags held only FLAG_FULLSCREEN, it becomes
                // FLAG_FULLSCREEN | FLAG_SECURE.
                lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to set screen forbidden invalid");
                // Clears only the secure bit, so FLAG_FULLSCREEN | FLAG_SECURE goes back to
                // FLAG_FULLSCREEN.
                lp.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
            }
        }
        //刷新Activity的属性
        View decorView = activity.getWindow().getDecorView();
        // Without a decor view there is nothing to relayout, so the flag change stays on the
        // window attributes alone.
        if (decorView == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated failed, getDecorView return null");
            return;
        }
        try {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture onConfigUpdated to updateViewLayout");
            // Re-applies lp to the already shown decor view so the changed flag takes effect now,
            // and any exception is caught and logged so the method still returns normally.
            activity.getWindowManager().updateViewLayout(decorView, lp);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ScreenCaptureBusiness", "ScreenCapture updateViewLayout failed", e);
        }
    }

    @Override
    public void registerHooks() {
        // Null when the hook switch was off at construction, and then no hook is added.
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                //是否生效配置
                @Override
                public boolean isEnabled() {
                    // Keyed on the name "hook_all", so a single config entry switches this hook on
                    // or off.
                    return screenCaptureConfig.isMethodEnable(getMethodName());
                }

                //hook目标
                @Override
                public String getMethodName() {
                    return "hook_all";
                }

                //hook执行逻辑
                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("ScreenCaptureBusiness", "WindowSession method called:%s config: %s", method.getName(), screenCaptureConfig);
                    // Arguments are changed only when the config is present and enabled, and the
                    // call is handed to super.onCall in both cases.
                    if (screenCaptureConfig != null && screenCaptureConfig.isEnabled()) {
                        addFlagSecure(args);
                    }
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    /**
     * Scans the arguments in order and ORs the flag into the first LayoutParams only, then stops.
     * A null array, or one holding no LayoutParams, is left unchanged. The params object is
     * changed in place, so the intercepted call sees the flag: for args {token, params, 0},
     * params.flags gains FLAG_SECURE.
     */
    private void addFlagSecure(Object[] arg) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("ScreenCaptureBusiness", "addFlagSecure called");
        if (arg == null) {
            return;
        }

        for (Object obj : arg) {
            if (obj instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) obj;
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("ScreenCaptureBusiness", "addFlagSecure  WindowManager.LayoutParams.FLAG_SECURE");
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                break;
            }
        }
    }
}
