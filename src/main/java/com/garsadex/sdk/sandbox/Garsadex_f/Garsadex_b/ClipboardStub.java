package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * Hooks the clipboard service (IClipboard): its proxy is the app's ClipboardManager's service and
 * the binder the clipboard managers made from now on get.
 */
public class ClipboardStub extends ProxyStub {
    static final String SERVICE = "clipboard";
    private static ClipboardStub instance;

    ClipboardStub() {
    }

    /** @return the stub, its proxy in place */
    public static ClipboardStub getInstance() {
        synchronized (ClipboardStub.class) {
            if (instance == null) {
                instance = new ClipboardStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    /**
     * @return the system's clipboard service itself, never the proxy
     */
    public static IInterface getOriginService() {
        try {
            ClipboardStub stub = instance;
            if (stub != null && stub.origin != null) {
                return (IInterface) stub.origin;
            }
            return (IInterface) serviceInterface(SERVICE, "android.content.IClipboard$Stub");
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("ClipboardStub", "get clipboard service failed", e);
            return null;
        }
    }

    private static ClipboardManager manager() {
        return (ClipboardManager) SandboxManager.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected Object current() throws Exception {
        return field(ClipboardManager.class, "mService").get(manager());
    }

    @Override
    protected void install(Object obj) throws Exception {
        field(ClipboardManager.class, "mService").set(manager(), obj);
        cacheService(SERVICE, obj);
    }
}
