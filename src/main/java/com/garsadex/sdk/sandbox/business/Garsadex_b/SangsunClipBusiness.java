/*
 * Clipboard business for a vendor clipboard service stub that keeps the app's clipboard content in
 * a SangsunClipHandler. registerHooks() adds one hook, gated by the clipboard config's "hook_all"
 * switch, that sends every intercepted call to invoke(). invoke() dispatches on the method name.
 * Writes of vendor clipboard data are converted to ClipData and stored per package, and reads and
 * size queries are answered from the handler. Bit 0 of hookFlags decides whether writes also reach
 * the original service, and any method not answered here is invoked on that service.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.content.ClipData;
import android.content.Context;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboardService;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

class SangsunClipBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static SangsunClipBusiness instance = null;
    com.garsadex.sdk.sandbox.config.BaseConfig config;
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub serviceHook;
    private SangsunClipHandler clipHandler;
    private Context appContext;
    /**
     * Copied once in the constructor from the "hook_all" entry; it stays 0 when the config or the
     * entry is missing, which sends every bit-0 check below into its returning branch.
     */
    private int hookFlags;

    private SangsunClipBusiness(SangsunClipHandler handler, com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub mgr) {

        clipHandler = handler;
        serviceHook = mgr;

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
    public static SangsunClipBusiness getInstance(SangsunClipHandler handler,
            com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub mgr) {
        synchronized (SangsunClipBusiness.class) {
            if (instance == null) {
                instance = new SangsunClipBusiness(handler, mgr);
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

    /**
     * Unhandled calls, and handled ones that fall through, are invoked on serviceHook.getOriginService(),
     * not on the proxy receiver.
     */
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
                // args[1] holds the vendor clipboard payload. It is converted and stored for this
                // app's package before the flag check, so the handler keeps a copy even when the
                // call is also forwarded. Example: with hookFlags 0 the payload is stored and true
                // returned; with hookFlags 1 it is stored and then forwarded.
                ClipData data = com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipData(
                        appContext, args[1]);
                if (data != null) {
                    clipHandler.putClip(data, appContext.getPackageName());
                }

                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("GetClipboardData")) {
                String pkg = appContext.getPackageName();
                // Reads never reach the system service: whatever hookFlags holds, the handler's
                // clip for this package is converted back to the vendor data type.
                return com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipboardData(appContext,
                        clipHandler.getClip(pkg));

            } else if (methodName.equals("SetClipboardDataOriginalToEx")) {

                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("SetClipboardDataWithoutSendingOrginalClipboard")) {
                ClipData data = com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataConverter.toClipData(
                        appContext, args[1]);
                if (data != null) {
                    clipHandler.putClip(data, appContext.getPackageName());
                }

                if ((hookFlags & 1) == 0) {
                    return true;
                }
            } else if (methodName.equals("getDataSize")) {
                String pkg = appContext.getPackageName();
                boolean hasClipData = clipHandler.hasClip(pkg);
                // Reports 1 when the handler holds a clip for this package and 0 otherwise, not
                // the service's own count.
                return hasClipData ? 1 : 0;

            } else if (methodName.equals("addClip")) {
                // 剪贴板过滤
                if ((hookFlags & 1) == 0) {
                    // Filtering happens only while bit 0 is clear; with bit 0 set, addClip falls
                    // through and the original clip reaches the service unchanged.
                    Object clipData = args[0];
                    ClipData data = clipHandler.filterClip((ClipData) clipData);
                    if (data != null) {
                        Object ret;
                        // Without the mirrored addClip method, the filtered clip replaces args[0]
                        // and the intercepted method itself is invoked on the original service;
                        // otherwise the mirror is called with the filtered clip and args[1].
                        if (IClipboardService.IClipboardServiceA.addClip == null) {
                            args[0] = data;
                            return method.invoke(serviceHook.getOriginService(), args);
                        }
                        ret = IClipboardService.IClipboardServiceA.addClip.call(serviceHook.getOriginService(), data, args[1]);
                        return ret;
                    }
                    // 过滤未通过时不写入剪贴板
                    return true;
                }
            }
            // fall through
            return method.invoke(serviceHook.getOriginService(), args);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 以非受检方式重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
