package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_g;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * Hooks the window session (IWindowSession) the process's new windows are added through.
 */
public class WindowSessionStub extends ProxyStub {
    private static WindowSessionStub instance;

    private WindowSessionStub() {
    }

    /** @return the stub, its proxy in place */
    public static WindowSessionStub getInstance() {
        synchronized (WindowSessionStub.class) {
            if (instance == null) {
                instance = new WindowSessionStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    @Override
    protected Object current() throws Exception {
        return field(Class.forName("android.view.WindowManagerGlobal"), "sWindowSession").get(null);
    }

    @Override
    protected Object fallbackOrigin() throws Exception {
        return Class.forName("android.view.WindowManagerGlobal").getMethod("getWindowSession").invoke(null);
    }

    @Override
    protected void install(Object obj) throws Exception {
        field(Class.forName("android.view.WindowManagerGlobal"), "sWindowSession").set(null, obj);
    }
}
