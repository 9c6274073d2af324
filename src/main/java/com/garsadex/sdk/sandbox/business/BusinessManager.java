/*
 * Builds an ordered list of policy-driven businesses once at start-up and passes policy updates on
 * to them. init() runs addBusinesses(), which hands each business to addBusiness(). addBusiness()
 * appends the business to the shared static list and then has it install its hooks. The clipboard
 * business is chosen by API level, and the web-inject business is optional. updateEmmPolicy()
 * later walks the same list in insertion order on the main thread, so any business not yet added
 * by init() receives no update.
 */
package com.garsadex.sdk.sandbox.business;

import android.os.Build;
import android.os.Looper;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.business.Garsadex_f.ShareBusiness;
import com.garsadex.sdk.sandbox.business.Garsadex_e.ScreenCaptureBusiness;
import com.garsadex.sdk.sandbox.business.Garsadex_g.ShortCutBusiness;
import com.garsadex.sdk.sandbox.business.Garsadex_h.WaterMarkBusiness;
import com.garsadex.sdk.sandbox.common.BaseBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of businesses. Each one added here gets registerHooks() once when registered
 * and onPolicyUpdated() on every policy update.
 */
public final class BusinessManager {
    /**
     * Static, package-visible ArrayList with no synchronization of its own; addBusiness() fills it
     * and updateEmmPolicy() reads it, and the class lock is taken only inside updateEmmPolicy().
     */
    static final List<BaseBusiness> businesses;
    private static final BusinessManager INSTANCE;

    static {
        INSTANCE = new BusinessManager();
        businesses = new ArrayList<>();
    }

    private BusinessManager() {
    }

    /**
     * Goes through the singleton because addBusinesses() and addBusiness() are instance methods;
     * the instance holds no state, and all state lives in the static list.
     */
    public static void init() {
        INSTANCE.addBusinesses();
    }

    /**
     * Registration order is the order businesses receive registerHooks() now and onPolicyUpdated() later.
     * Nothing guards against a second init(), which would register every business again.
     */
    private void addBusinesses() {
        addBusiness(ShareBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ShareBusiness addBusiness done");
        addBusiness(ScreenCaptureBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ScreenCaptureBusiness addBusiness done");
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 29 is Android 10 (Q); devices at or above it take the business from
        // QClipBusinessFactory and older ones from PreQClipBusinessFactory, so at most one
        // clipboard business is added.
        if (sdkVersion >= 29) {
            addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_b.QClipBusinessFactory.getBusiness());
        } else {
            addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_b.PreQClipBusinessFactory.getBusiness());
        }
        SandboxLog.info("BusinessManager", "ClipboardBusiness addBusiness done");
        addBusiness(ShortCutBusiness.getInstance());
        SandboxLog.info("BusinessManager", "ShortCutBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_d.Garsadex_a.Garsadex_c());
        SandboxLog.info("BusinessManager", "RecentListBlurBusiness addBusiness done");
        addBusiness(WaterMarkBusiness.getInstance());
        SandboxLog.info("BusinessManager", "WaterMarkBusiness addBusiness done");
        // WebInjectManager may offer no business; that case is logged here as a warning instead of
        // reaching addBusiness(), and the "done" line below is logged either way.
        BaseBusiness webInjectBusiness = com.garsadex.sdk.sandbox.Garsadex_b.WebInjectManager.getInstance().getBusiness();
        if (webInjectBusiness != null) {
            addBusiness(webInjectBusiness);
        } else {
            SandboxLog.warn("BusinessManager", "webInjectBusiness is null, ignored");
        }
        SandboxLog.info("BusinessManager", "WebInjectBusiness addBusiness done");
        addBusiness(com.garsadex.sdk.sandbox.business.Garsadex_c.FileBusiness.getInstance());
        SandboxLog.info("BusinessManager", "FileBusiness addBusiness done");
    }

    public static void updateEmmPolicy() {
        SandboxLog.info("BusinessManager", "BusinessManager updateEmmPolicy call");
        // The lock only covers the choice between running inline and posting; the posted Runnable
        // runs later without holding it.
        synchronized (BusinessManager.class) {
            // onPolicyUpdated() always runs on the main thread: directly when already there, otherwise
            // posted to the main handler.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                for (int i = 0; i < businesses.size(); ++i) {
                    businesses.get(i).onPolicyUpdated();
                }
            } else {
                SandboxManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is read again on each pass, so the loop sees the list as it
                        // stands when the main thread runs the task, not as it was when the task
                        // was posted.
                        for (int i = 0; i < BusinessManager.businesses.size(); ++i) {
                            BusinessManager.businesses.get(i).onPolicyUpdated();
                        }

                    }
                });
            }

        }
    }

    /**
     * Null is logged and dropped, so businesses never contains null. The business is in the list
     * before its own registerHooks() runs.
     */
    private void addBusiness(BaseBusiness business) {
        if (business != null) {
            businesses.add(business);
            business.registerHooks();
        } else {
            SandboxLog.error("BusinessManager", "addBusiness arg invalid");
        }

        SandboxLog.error("BusinessManager", "addBusiness size:[%d]", businesses.size());
    }
}
