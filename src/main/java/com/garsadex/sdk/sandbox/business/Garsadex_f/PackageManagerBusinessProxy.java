/*
 * Wires the package-manager hooks for the share restriction. The constructor stores the stub,
 * checker and intent modifier, then reads the share_restriction config and the context's
 * PackageManager, and on Honor devices also fetches the Honor stub. registerHooks attaches a
 * handler for each intercepted method to each stub that is non-null. Each handler keeps a
 * reference back to this object and reads its package-private fields on every call.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.pm.PackageManager;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.VendorIdentifyUtils;
import com.garsadex.sdk.sandbox.config.ShareConfig;

class PackageManagerBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private static final String TAG = "PackageManagerBusinessProxy";

    /**
     * ResolveIntentHandler uses this to re-query candidates when it rejects the activity a resolve
     * picked.
     */
    PackageManager packageManager;

    ShareConfig shareConfig;

    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.PackageManagerStub hook;

    ShareChecker intentChecker;

    IntentModifier appProvider;

    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.HonorPackageManagerStub honorHook;

    public PackageManagerBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.PackageManagerStub hooker, ShareChecker checker,
                                       IntentModifier appProvider) {
        hook = hooker;
        intentChecker = checker;
        this.appProvider = appProvider;
        // init runs inside the constructor, so shareConfig and packageManager are already set
        // before registerHooks creates handlers that read them.
        init();
    }

    private void init() {
        shareConfig = (ShareConfig) ConfigManager.getConfig("share_restriction");
        packageManager = SandboxManager.getContext().getPackageManager();
        if (VendorIdentifyUtils.isHonor()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "is honor device.");
            // honorHook stays null on other devices, so registerHooks() skips the Honor handler there.
            honorHook = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.HonorPackageManagerStub.getInstance();
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "is honor device. isHooked:" + isProxyInPlace(honorHook));
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "not honor device.");
        }
    }





    @Override
    public void registerHooks() {
        if (null != honorHook) {
            honorHook.addHook(new HonorPackageManagerHandler(this));
        }
        // When the constructor was given a null stub, neither QueryIntentActivitiesHandler nor
        // ResolveIntentHandler is attached.
        if (null != hook) {
            hook.addHook(new QueryIntentActivitiesHandler(this));
            hook.addHook(new ResolveIntentHandler(this));
        }
    }
}
