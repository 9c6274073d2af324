package com.garsadex.sdk.sandbox.business.Garsadex_b;

/**
 * The clipboard business from Android Q on: the vendor clipboard's (through its reflected calls)
 * where the device has the vendor service, the default one elsewhere.
 */
public final class QClipBusinessFactory {
    private QClipBusinessFactory() {
    }

    public static com.garsadex.sdk.sandbox.common.BaseBusiness getBusiness() {
        if (com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.exists()) {
            return SangsunClipRefBusiness.getInstance(new SangsunClipRefHandler(), com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.VendorClipboardStub.getInstance());
        }
        return ClipBusiness.getInstance(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_b.ClipboardStub.getInstance());
    }
}
