/*
 * Vendor clipboard business built on SangsunClipRefHandler, with the same hook registration as the
 * other vendor variant and the same name-based dispatch in invoke(). Writes are converted and
 * stored in the handler, and reads and size queries are answered from it. Bit 0 of hookFlags, read
 * once from the "hook_all" config entry, decides whether writes also reach the original service.
 * Unlike the other variant, addClip is filtered whatever hookFlags holds, and methods not answered
 * here are invoked on the original service.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

class SangsunClipRefBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static SangsunClipRefBusiness instance = null;
    private SangsunClipRefHandler clipHandler;
    com.garsadex.sdk.sandbox.config.BaseConfig config;
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub serviceHook;
    private Context appContext;
    /**
     * Stays 0 unless the clipboard config has a "hook_all" entry; at 0, bit 0 is clear, so setData
     * and the SetClipboardData calls return true without forwarding. Example: a value of 5 has bit
     * 0 set, so those calls fall through to the service.
     */
    private int hookFlags;

    private SangsunClipRefBusiness(SangsunClipRefHandler handler, com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub classHook) {

        clipHandler = handler;
        serviceHook = classHook;

        config = ConfigManager.getConfig("clipboard");

        if (config != null && config.getEntry("hook_all") != null) {
            hookFlags = config.getEntry("hook_all").getValue();
        }

        appContext = SandboxManager.getContext();
    }

    /**
     * Singleton: the handler and stub from the first call are kept, and later arguments are
     * ignored.
     */
    public static SangsunClipRefBusiness getInstance(SangsunClipRefHandler handler,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub serviceHook) {
        synchronized (SangsunClipRefBusiness.class) {
            if (instance == null) {
                instance = new SangsunClipRefBusiness(handler, serviceHook);
            }
        }
        return instance;
    }

    @Override
    public void registerHooks() {
        if (serviceHook != null) {
            serviceHook.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public Object onCall(Object receiver, Method method, Object... args) {
                    return invoke(receiver, method, args);
                }

                @Override
                public String getMethodName() {
                    return "hook_all";
                }
            });
        }
    }

    private Object invoke(Object proxy, Method method, Object... args) {
        try {
            String methodName = method.getName();
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("SangsunClipBusiness", "invoke " + methodName);
            if (methodName.equals("isEnabled")) {
                // Every isEnabled call is answered with false, without consulting the original
                // service.
                return false;
            } else if (methodName.equals("setData")) {
                // 标志位未置位时直接返回，不转发给系统服务
                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("SetClipboardData")) {
                // A convertible payload in args[1] is stored through clipHandler.putClip with
                // this app's package, before the flag check.
                ClipData data = com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipData(
                        appContext, args[1]);
                if (data != null) {
                    clipHandler.putClip(data, appContext.getPackageName());
                }

                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("GetClipboardData")) {
                // The stored clip is read back through clipHandler.getClip() with no package
                // argument.
                return com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipboardData(appContext,
                        clipHandler.getClip());
            } else if (methodName.equals("SetClipboardDataOriginalToEx")) {
                // The only effect of this call is the flag check: it returns true when bit 0 is
                // clear and reaches the service otherwise, with nothing stored.
                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
                // Stores the payload the same way as SetClipboardData, then returns or forwards by
                // bit 0.
                ClipData data = com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipData(
                        appContext, args[1]);
                if (data != null) {
                    clipHandler.putClip(data, appContext.getPackageName());
                }

                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("getDataSize")) {
                // Answers 1 or 0 from the handler's clip for this package, not the service's
                // count, even though reads use getClip() with no package.
                String pkg = appContext.getPackageName();
                boolean hasClipData = clipHandler.hasClip(pkg);
                return hasClipData ? 1 : 0;

            } else if (methodName.equals("addClip")) {
                // 剪贴板过滤
                Object clipData = args[0];
                // This filter runs for every hookFlags value; a null result drops the clip and
                // returns true without reaching the service.
                ClipData data = clipHandler.filterClip((ClipData) clipData);
                if (data != null) {

                    Object ret;
                    // The mirrored addClip is preferred and gets the filtered clip plus args[1];
                    // without it, the filtered clip replaces args[0] and the intercepted method is
                    // invoked on the original service.
                    if (IClipboardService.IClipboardServiceA.addClip != null) {
                        ret = IClipboardService.IClipboardServiceA.addClip.call(serviceHook.getOriginService(), data, args[1]);
                    } else {
                        args[0] = data;
                        ret = method.invoke(serviceHook.getOriginService(), args);
                    }

                    return ret;
                }
                // 过滤未通过时不写入剪贴板
                return true;

            }
            // fall through
            return method.invoke(serviceHook.getOriginService(), args);
        } catch (Throwable t) {
            // Errors from the forwarded call arrive wrapped in InvocationTargetException and are
            // rethrown in that form.
            throw sneakyThrow(t);
        }
    }

    // 以非受检方式重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
