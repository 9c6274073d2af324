package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * Hooks the vendor clipboard service (android.sec.clipboard.IClipboardService) that the vendor's
 * clipboard managers take from ServiceManager.
 */
public class VendorClipboardStub extends ProxyStub {
    static final String SERVICE = "clipboardEx";
    static final String STUB = "android.sec.clipboard.IClipboardService$Stub";
    private static VendorClipboardStub instance;

    private VendorClipboardStub() {
    }

    /** @return the stub, its proxy in place where the device has the service */
    public static VendorClipboardStub getInstance() {
        synchronized (VendorClipboardStub.class) {
            if (instance == null) {
                instance = new VendorClipboardStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    /** @return whether the device has the vendor clipboard service */
    public static boolean exists() {
        try {
            return serviceInterface(SERVICE, STUB) != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /** @return the original service */
    public Object getOriginService() {
        return origin;
    }

    @Override
    protected Object current() throws Exception {
        return serviceInterface(SERVICE, STUB);
    }

    @Override
    protected void install(Object obj) throws Exception {
        cacheService(SERVICE, obj);
    }
}
