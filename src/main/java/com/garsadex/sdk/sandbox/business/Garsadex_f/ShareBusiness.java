package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The share business: activity starts to apps the app may not share with are stopped, launches
 * from such apps are turned away, package manager queries list only apps it may share with, and
 * the camera's output folder is made before a capture.
 */
public final class ShareBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static ShareBusiness instance;

    /** Set to 0 with each master-slave or share-log config. */
    public int Garsadex_o;
    /** The master-slave config: the id that intents of the managing app carry. */
    public String Garsadex_n;
    /** The share-log config: the id that intents of the share-log task carry. */
    public String Garsadex_m;

    private final ShareChecker checker = new ShareChecker();
    private final List<com.garsadex.sdk.sandbox.common.BaseBusiness> parts = new ArrayList<com.garsadex.sdk.sandbox.common.BaseBusiness>();

    private ShareBusiness() {
    }

    public static ShareBusiness getInstance() {
        synchronized (ShareBusiness.class) {
            if (instance == null) {
                instance = new ShareBusiness();
            }
        }
        return instance;
    }

    /** @return the share checker */
    public ShareChecker getShareChecker() {
        return checker;
    }

    @Override
    public void registerHooks() {
        IntentModifier appProvider = new IntentModifier(checker);
        com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub activityManager =
                com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub.getInstance();
        parts.add(new ActivityManagerBusinessProxy(activityManager, appProvider));
        parts.add(new InstrumentBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub.getInstance(), checker));
        parts.add(new PackageManagerBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e.PackageManagerStub.getInstance(),
                checker, appProvider));
        parts.add(new ShareCameraBusinessProxy(activityManager, SandboxManager.getBasePackageManager()));
        for (com.garsadex.sdk.sandbox.common.BaseBusiness part : parts) {
            part.registerHooks();
        }
    }

    @Override
    public void onPolicyUpdated() {
        for (com.garsadex.sdk.sandbox.common.BaseBusiness part : parts) {
            part.onPolicyUpdated();
        }
    }

    /** @return whether the intent comes from the share-log task */
    public boolean isFromShareLog(Intent intent) {
        String id = Garsadex_m;
        return id != null && intent != null && id.equals(intent.getStringExtra(SandboxManager.EXTRA_SHARELOG_UUID_DATA));
    }

    /** @return whether the intent comes from the managing (master) app */
    public boolean isFromMaster(Intent intent) {
        String id = Garsadex_n;
        return id != null && intent != null && id.equals(intent.getStringExtra(SandboxManager.EXTRA_MASTER_SLAVE_UUID_DATA));
    }
}
