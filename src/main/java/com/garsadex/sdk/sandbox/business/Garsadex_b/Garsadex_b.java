package com.garsadex.sdk.sandbox.business.Garsadex_b;

/**
 * The clipboard business from Android Q on: the vendor clipboard's (through its reflected calls)
 * where the device has the vendor service, the default one elsewhere.
 */
public final class Garsadex_b {
    private Garsadex_b() {
    }

    public static com.garsadex.sdk.sandbox.common.BaseBusiness Garsadex_c() {
        if (com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.exists()) {
            return SangsunClipRefBusiness.getInstance(new Garsadex_d(), com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.getInstance());
        }
        return ClipBusiness.getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub.getInstance());
    }
}
