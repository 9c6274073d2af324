package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;

import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;

// hook 方法 callApplicationOnCreate，监听该结果
class ActivityLifeManager$ApplicationOnCreateHook extends Garsadex_a {
    final ActivityLifeManager manager;

    ActivityLifeManager$ApplicationOnCreateHook(final ActivityLifeManager manager) {
        this.manager = manager;
    }

    /**
     * Runs after callApplicationOnCreate. It prefers the ActivityThread application and falls back
     * to args[0]; with neither, Foreground is not set up. Each call passes through
     * Foreground.init, but addListener ignores duplicates, so manager is added once.
     */
    @Override // com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a
    public Object Garsadex_a(Object caller, Method method, Object[] args, Object result) {
        Application application = this.manager.getRealApplication();
        if (application == null) {
            SFLogN.info("ActivityLifeManager", "afterCall, getRealApplication is null.");
            if (args[0] instanceof Application) {
                application = (Application) args[0];
            }
        }
        if (application != null) {
            SFLogN.info("ActivityLifeManager", "afterCall, will init Foreground.");
            Foreground.init(application);
            Foreground.get().addListener(manager);
        } else {
            SFLogN.info("ActivityLifeManager", "afterCall, hook callApplicationOnCreate compatible error.");
        }
        return super.Garsadex_a(caller, method, args, result);
    }

    @Override // com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a
    public Object Garsadex_b(Object caller, Method method, Object... args) {
        if (args[0] instanceof Application) {
            SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate call");
            this.manager.revertHookedApplicationIfNeed(args);
        } else {
            SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate compatible errno");
        }
        return super.Garsadex_b(caller, method, args);
    }

    @Override // com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.Garsadex_a
    public String Garsadex_a() {
        return "callApplicationOnCreate";
    }
}
