/*
 * Decides whether a share to another package, or a paste from one, should be blocked. It compares
 * this app's isolation level with the other package's level. Each level comes from two booleans, a
 * share restriction and a clipboard restriction: both on gives HIGH, neither gives LOW, one gives
 * MIDDLE. Computing a level also writes those booleans to static fields, which the decision
 * methods read afterwards. Both level lookups therefore have to run before those fields are read.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.Garsadex_d.PolicyParser;
import com.garsadex.sdk.sandbox.business.ConfigManager;

public class IsolateUtils {

    /**
     * 应用隔离安全等级
     */
    public enum IsolateLevel {
        ISOLATE_LEVEL_LOW(0),
        ISOLATE_LEVEL_MIDDLE(1),
        ISOLATE_LEVEL_HIGH(2);

        /**
         * Used only in log output.
         */
        private int value;

        IsolateLevel(int value) {
            this.value = value;
        }
    }

    /**
     * 隔离事件类型
     */
    public enum IsolateEvent {
        ISOLATE_EVENT_SHARE_OUT(1), //分享事件
        ISOLATE_EVENT_PASTEBOARD_IN(2);  //粘贴板事件

        private int value;

        IsolateEvent(int value) {
            this.value = value;
        }


        /**
         * Returns a copy, so callers cannot alter the array behind the enum.
         */
        public static IsolateEvent[] copyValues() {
            return values().clone();
        }

    }

    /**
     * Written by getAppIsolateLevel for the most recently evaluated other package.
     */
    private static boolean destShareEnabled;
    private static boolean destClipboardEnabled;

    /**
     * Written by getCurrentAppIsolateLevel.
     */
    private static boolean currentShareEnabled;
    private static boolean currentClipboardEnabled;

    public static boolean isIsolateForEvent(IsolateEvent isolateEvent, String packageName) {
        // An empty package name and this app's own package both mean no isolation.
        if (TextUtils.isEmpty(packageName)) {
            SandboxLog.error("SFIsolateUtils", "isAsolateForEvent judge failed",
                    "packageName is empty");
            return false;
        }
        if (packageName.equals(SandboxManager.getContext().getPackageName())) {
            SandboxLog.info("SFIsolateUtils", "self sdk1 not need isolate");
            return false;
        }
        // A null event throws NullPointerException at this switch. The result is the negation of
        // the matching permission check, so true means the event is blocked.
        switch (isolateEvent) {
            case ISOLATE_EVENT_SHARE_OUT:
                return !canShareToSecureApp(packageName);
            case ISOLATE_EVENT_PASTEBOARD_IN:
                return !canPasteFromSecureApp(packageName);
        }
        // Reached only by an event constant that has no case above.
        SandboxLog.warn("SFIsolateUtils",
                "isAsolateForEvent judge failed,reason: unknown event: " + isolateEvent.value);
        return false;

    }

    /**
     * 判断是否可以分享给某个应用
     *
     * @param appId 应用包名，appId
     */
    private static boolean canShareToSecureApp(String appId) {
        // An empty appId counts as allowed.
        if (TextUtils.isEmpty(appId)) {
            SandboxLog.error("SFIsolateUtils",
                    "canShareToSecureApp judge failed, reason: appId is empty");
            return true;
        }
        // The current level must be computed here; it refreshes currentShareEnabled, which is read
        // below.
        IsolateLevel curentAppLevel = getCurrentAppIsolateLevel();
        IsolateLevel destAppLevel = getAppIsolateLevel(appId);
        SandboxLog.info("SFIsolateUtils",
                "curentAppLevel: " + curentAppLevel + ", destAppLevel: " + destAppLevel);

        // 目标应用高安全
        if (destAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_HIGH)) {
            return true;
        }

        // 当前应用高安全
        if (curentAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_HIGH)) {
            return false;
        }

        // 当前应用低安全
        if (curentAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_LOW)) {
            return true;
        }

        // Only a MIDDLE current app gets this far.
        boolean currentAppEnable = currentShareEnabled;
        boolean destAppEnable = !destAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_LOW) && destShareEnabled;
        SandboxLog.info("SFIsolateUtils",
                "currentAppEnable: " + currentAppEnable + "," + "destAppEnable: " + destAppEnable);
        // Allowed if the destination has a share restriction or the current app does not. Example:
        // the current app has share on and clipboard off, and the destination has share off and
        // clipboard on. Then destAppEnable is false and currentAppEnable is true, so the result is
        // false and the share is blocked.
        return destAppEnable || !currentAppEnable;
    }

    private static IsolateLevel getAppIsolateLevel(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            SandboxLog.warn("SFIsolateUtils",
                    "getAppIsolateLevel failed, reason: packageName is empty");
            return IsolateLevel.ISOLATE_LEVEL_LOW;
        }

        // No policy for the package means LOW.
        String policy = ConfigManager.getEmmPolicy(packageName);

        if (TextUtils.isEmpty(policy)) {
            SandboxLog.error("SFIsolateUtils", "getAppIsolateLevel judge failed",
                    "policy for packageName not exist: " + packageName);
            return IsolateLevel.ISOLATE_LEVEL_LOW;
        }

        // Parsing the package's policy comes before the two lookups of the other_app_* keys, which
        // this method treats as that package's settings.
        PolicyParser.getInstance().parse(policy, false);
        boolean shareRestrictionEnabled = isConfigEnable(ConfigManager.getConfig("other_app_share_restriction"));
        boolean clipboardRestrictionEnabled = isClipboardConfigEnable(ConfigManager.getConfig("other_app_clipboard"));
        // These writes are the side effect that the permission checks rely on after this call.
        destShareEnabled = shareRestrictionEnabled;
        destClipboardEnabled = clipboardRestrictionEnabled;

        if (shareRestrictionEnabled && clipboardRestrictionEnabled) {
            return IsolateLevel.ISOLATE_LEVEL_HIGH;
        }
        if (!shareRestrictionEnabled && !clipboardRestrictionEnabled) {
            return IsolateLevel.ISOLATE_LEVEL_LOW;
        }
        return IsolateLevel.ISOLATE_LEVEL_MIDDLE;

    }

    /**
     * 判断是否可以从某个应用粘贴数据
     */
    private static boolean canPasteFromSecureApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            // 源应用包名为空,一般不存在认为直接允许粘贴
            SandboxLog.debug("SFIsolateUtils",
                    "canPasteFromSecureApp judge failed", "packageName is empty");
            return true;
        }

        // The current level is computed first; it refreshes currentClipboardEnabled, which is read
        // below.
        IsolateLevel curentAppLevel = getCurrentAppIsolateLevel();
        IsolateLevel sourceAppLevel = getAppIsolateLevel(packageName);
        SandboxLog.info("SFIsolateUtils",
                "currentAppLevel: " + curentAppLevel + "," + "sourceAppLevel: " + sourceAppLevel);

        // 当前应用高安全
        if (curentAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_HIGH)) {
            return true;
        }
        // 源应用低安全
        if (sourceAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_LOW)) {
            return true;
        }
        // 源应用高安全
        if (sourceAppLevel.equals(IsolateLevel.ISOLATE_LEVEL_HIGH)) {
            return false;
        }

        // 源应用中安全
        boolean currentAppEnable = currentClipboardEnabled;
        boolean sourceAppEnable = destClipboardEnabled;
        SandboxLog.info("SFIsolateUtils",
                "currentAppEnable: " + currentAppEnable + "," + "sourceAppEnable: " + sourceAppEnable);
        // Example: the source has clipboard on and the current app has clipboard off, so !true ||
        // false is false and the paste is blocked.
        return !sourceAppEnable || currentAppEnable;
    }

    private static boolean isConfigEnable(com.garsadex.sdk.sandbox.config.BaseConfig options) {
        // A missing config counts as not enabled.
        if (null == options) {
            SandboxLog.error("SFIsolateUtils", "isConfigEnable return false", "config is null");
            return false;
        }

        return options.isEnabled();
    }

    /**
     * 判断当前应用安全等级
     *
     * @return 返回枚举定义的安全等级
     */
    private static IsolateLevel getCurrentAppIsolateLevel() {
        // The current app's own share_restriction and clipboard keys, unlike the other_app_* keys
        // used for other packages.
        boolean shareRestrictionEnabled = isConfigEnable(ConfigManager.getConfig("share_restriction"));
        boolean clipboardRestrictionEnabled = isClipboardConfigEnable(ConfigManager.getConfig("clipboard"));
        currentShareEnabled = shareRestrictionEnabled;
        currentClipboardEnabled = clipboardRestrictionEnabled;

        if (shareRestrictionEnabled && clipboardRestrictionEnabled) {
            return IsolateLevel.ISOLATE_LEVEL_HIGH;
        }

        if (!shareRestrictionEnabled && !clipboardRestrictionEnabled) {
            return IsolateLevel.ISOLATE_LEVEL_LOW;
        }
        return IsolateLevel.ISOLATE_LEVEL_MIDDLE;
    }

    private static boolean isClipboardConfigEnable(com.garsadex.sdk.sandbox.config.BaseConfig clipboardConfig) {
        if (null == clipboardConfig) {
            SandboxLog.error("SFIsolateUtils", "isClipboardConfigEnable return false", "config is null");
            return false;
        }

        // Any clipboard mode other than 15 counts as a restriction. A missing config counts as
        // none.
        return clipboardConfig.getMode() != 15;
    }

}
