package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.os.Build;

/**
 * The clipboard business before Android Q: the vendor clipboard's where the device has the vendor
 * service, MIUI's on Xiaomi devices, the default one elsewhere.
 */
public final class PreQClipBusinessFactory {
    private PreQClipBusinessFactory() {
    }

    public static com.garsadex.sdk.sandbox.common.BaseBusiness getBusiness() {
        if (com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.exists()) {
            return SangsunClipBusiness.getInstance(new SangsunClipHandler(), com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.getInstance());
        }
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return MiuiClipBusiness.getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.MiuiClipboardStub.getInstance());
        }
        return ClipBusiness.getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub.getInstance());
    }
}
