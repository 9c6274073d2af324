/*
 * Lazily builds one ShortCutBusiness that reads the "shortcut" config and, when that config
 * enables hooking, obtains the activity manager stub. Construction only gets the stub and logs
 * whether its proxy is in place; registerHooks() must run afterwards to install the
 * BroadcastIntentHook. The config field is shared with that hook, which consults it on every
 * intercepted call.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_g;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.BaseConfig;

public class ShortCutBusiness extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    private static ShortCutBusiness instance;
    /**
     * Runs as a field initialiser before the constructor body, so hookActivityManager() already
     * sees it; package-private so BroadcastIntentHook can query it.
     */
    BaseConfig config = ConfigManager.getConfig("shortcut");
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub
            activityManagerHook;

    private ShortCutBusiness() {
        hookActivityManager();
    }

    public static ShortCutBusiness getInstance() {
        // Locking on the class object means concurrent first calls create only one instance.
        synchronized (ShortCutBusiness.class) {
            if (instance == null) {
                instance = new ShortCutBusiness();
            }
        }
        return instance;
    }

    private void hookActivityManager() {
        assert config != null;
        // When disabled, activityManagerHook stays null and registerHooks() registers nothing.
        if (!config.isHookEnabled()) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn("ShortCutBusiness", "shortCut hook invalid by config");
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ShortCutBusiness", "shortCut hook valid ,Config " + config.toString());
        activityManagerHook = com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub.getInstance();
        if (isProxyInPlace(activityManagerHook)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ShortCutBusiness", "hook activityManagerService success in short cut");
        } else {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error("ShortCutBusiness", "hook activityManagerService failed in short cut");
        }
    }

    /**
     * Registers the interceptor whenever a hook object was obtained, even if
     * isProxyInPlace(activityManagerHook) reported failure.
     */
    @Override
    public void registerHooks() {
        if (activityManagerHook != null) {
            activityManagerHook.addHook(new BroadcastIntentHook(this));
        }
    }


}
