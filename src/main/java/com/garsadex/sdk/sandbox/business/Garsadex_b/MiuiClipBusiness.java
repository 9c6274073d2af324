/*
 * Clipboard business for the MIUI clipboard stub. registerHooks() adds one method hook, gated by
 * the clipboard config's "hook_all" switch, and its onCall routes every intercepted call into
 * invoke(). invoke() swallows addData, answers getData with an empty list and passes every other
 * method through by reflection.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_b;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;
import java.util.Collections;

class MiuiClipBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static MiuiClipBusiness instance = null;
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.MiuiClipboardStub hookManager;
    com.garsadex.sdk.sandbox.config.BaseConfig config;

    private MiuiClipBusiness(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.MiuiClipboardStub mgr) {
        hookManager = mgr;
        config = ConfigManager.getConfig("clipboard");
    }

    /**
     * Singleton: the stub from the first call is kept, and the argument of any later call is
     * ignored.
     */
    public static MiuiClipBusiness getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.MiuiClipboardStub mgr) {
        synchronized (MiuiClipBusiness.class) {
            if (instance == null) {
                instance = new MiuiClipBusiness(mgr);
            }
            return instance;
        }
    }

    @Override
    public void registerHooks() {
        // With no stub, no hook is installed and this business does not touch the clipboard.
        if (hookManager != null) {

            hookManager.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config.isMethodEnable(getMethodName());
                }

                @Override
                public Object onCall(Object receiver, Method method, Object... args) {
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("MiuiCLipBusiness", "minu clip...");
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
            String name = method.getName();
            if (name.equals("addData")) {
                // ignore
                return null;
            } else if (name.equals("getData")) {
                return Collections.EMPTY_LIST;
            } else {
                return method.invoke(proxy, args);
            }
        } catch (Throwable t) {
            // Errors thrown by the target of method.invoke arrive wrapped in
            // InvocationTargetException and are rethrown in that wrapped form.
            throw sneakyThrow(t);
        }
    }

    // 以非受检方式重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass without a
        // throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t), and the method never returns.
        throw (T) thrown;
    }
}
