package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

/**
 * Hooks MIUI's clipboard service, the system clipboard with MIUI's clip history calls.
 */
public class MiuiClipboardStub extends ClipboardStub {
    private static MiuiClipboardStub instance;

    private MiuiClipboardStub() {
    }

    /** @return the stub, its proxy in place */
    public static MiuiClipboardStub getInstance() {
        synchronized (MiuiClipboardStub.class) {
            if (instance == null) {
                instance = new MiuiClipboardStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }
}
