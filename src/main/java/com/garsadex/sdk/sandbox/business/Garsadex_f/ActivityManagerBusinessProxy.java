/*
 * Adds five method hooks to an activity-manager stub, one for each activity-start method name.
 * Each hook passes the Intent argument of an intercepted call through an IntentModifier before the
 * call continues. Each hook's isEnabled asks the "share_restriction" config whether its method
 * name is enabled, so a null config turns all five off. Nothing is added until registerHooks runs,
 * and nothing is added at all when the stub is null. The Intent returned by the modifier is
 * written back into the argument array in place.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Method;

class ActivityManagerBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * Holds the activity-manager stub given to the constructor, and each hook method checks it for
     * null before adding a hook.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub windowSession;
    private IntentModifier intentModifier;
    /**
     * Fetched once at construction, and when it is null every hook's isEnabled returns false.
     */
    com.garsadex.sdk.sandbox.config.BaseConfig config;

    public ActivityManagerBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub windowSession, IntentModifier intentModifier) {
        this.windowSession = windowSession;
        this.intentModifier = intentModifier;
        config = ConfigManager.getConfig("share_restriction");
    }

    /**
     * The five hook methods differ only in the name returned by getMethodName, which is also the
     * key passed to config.isMethodEnable.
     */
    private void hookStartActivity() {
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "startActivity";
                }

                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    // modifyIntentArgs replaces the array slot in place, so super.onCall receives
                    // the modified Intent.
                    modifyIntentArgs(args);
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    /**
     * Same shape as hookStartActivity, keyed on "startActivityAsUser", with the same Intent slot
     * rule in modifyIntentArgs.
     */
    private void hookStartActivityAsUser() {
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "startActivityAsUser";
                }

                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    modifyIntentArgs(args);
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    /**
     * Keyed on "startActivityAsCaller", and it is enabled or disabled independently of the other
     * four names.
     */
    private void hookStartActivityAsCaller() {
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "startActivityAsCaller";
                }

                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    modifyIntentArgs(args);
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    /**
     * Keyed on "startActivityAndWait", and its onCall goes through the same shared
     * modifyIntentArgs.
     */
    private void hookStartActivityAndWait() {
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "startActivityAndWait";
                }

                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    modifyIntentArgs(args);
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    /**
     * Keyed on "startActivityWithConfig", and it reads the same config field as the other four
     * hooks.
     */
    private void hookStartActivityWithConfig() {
        if (windowSession != null) {
            windowSession.addHook(new com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook() {
                @Override
                public boolean isEnabled() {
                    return config != null && config.isMethodEnable(getMethodName());
                }

                @Override
                public String getMethodName() {
                    return "startActivityWithConfig";
                }

                @Override
                public Object onCall(Object object, Method method, Object... args) {
                    modifyIntentArgs(args);
                    return super.onCall(object, method, args);
                }
            });
        }
    }

    @Override
    public void registerHooks() {
        // Adds the five hooks in this order, and each call adds nothing when the stub is null.
        hookStartActivity();
        hookStartActivityAsCaller();
        hookStartActivityAsUser();
        hookStartActivityAndWait();
        hookStartActivityWithConfig();
    }

    /**
     * Whatever the modifier returns, whether the same Intent, a new one, or null, replaces the
     * original in the array and so is what the call receives.
     */
    private void modifyIntentArgs(Object... args) {
        // A null array has no Intent slot, so nothing is logged or modified.
        if (args == null) return;
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ActivityManagerBusinessProxy", "share busyness modifyArgs");
        // the Intent argument sits at index 2 or 1 depending on the utility check
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastJellyBeanMr2()) {
            // Both the cast and the index can throw if the array is shorter or holds no Intent in
            // that slot. A null slot is passed to modifyIntent as null.
            args[2] = intentModifier.modifyIntent((Intent) args[2]);
        } else {
            // When the version check is false, the same cast and write-back are done on slot 1
            // instead of slot 2.
            args[1] = intentModifier.modifyIntent((Intent) args[1]);
        }
    }
}
