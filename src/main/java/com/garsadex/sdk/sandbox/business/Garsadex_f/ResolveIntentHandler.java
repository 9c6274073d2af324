/*
 * Checks the single activity that resolveIntent picks for a share-restricted intent. For the Verse
 * app, a MIUI chooser action is first rewritten; then the real resolve runs. Its result is kept
 * unless it is appProvider's chooser or resolver activity, or canShareWith rejects its package.
 * Otherwise the candidates are re-queried through the proxy's PackageManager: no match gives null,
 * one match is returned directly, and several give appProvider's chooser ResolveInfo.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;
import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.ui.ChooserActivity;

import java.lang.reflect.Method;
import java.util.List;

class ResolveIntentHandler extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    private static final String TAG = "PackageManagerBusinessProxy";

    final PackageManagerBusinessProxy proxy;

    ResolveIntentHandler(PackageManagerBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean isEnabled() {
        return proxy.shareConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object onCall(Object target, Method method, Object... args) {
        // Intents the checker's isShareRestricted rejects are resolved normally.
        if (!proxy.intentChecker.isShareRestricted((Intent) args[0])) {
            return super.onCall(target, method, args);
        }

        Intent intent = (Intent) args[0];
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "resolveIntent: " + intent);
        // Must come before isDialIntent and the resolve call so both see the rewritten intent. It
        // changes the caller's intent in place.
        fixIntentIfNeeded(intent);
        boolean safeToDeal = proxy.intentChecker.isDialIntent(intent);

        ResolveInfo info = (ResolveInfo) super.onCall(target, method, args);
        // A null result, or one without activityInfo, is passed back as is, with no share check.
        if (info == null || info.activityInfo == null) {
            return info;
        }
        // Built from the application's package and the activity class name, so it can be compared
        // with the chooser and resolver ComponentNames.
        final ComponentName realTarget = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
        if (!realTarget.equals(proxy.appProvider.getChooserActivity()) && !realTarget.equals(proxy.appProvider.getResolverActivity())
                && proxy.intentChecker.canShareWith(info.activityInfo.packageName, safeToDeal)) {
            return info;
        }
        // 重新查询全部候选组件：无结果返回null，唯一结果直接返回，多个结果返回选择器
        List<ResolveInfo> resolveInfoList = proxy.packageManager.queryIntentActivities(intent, 65536);
        if (resolveInfoList.size() <= 0) {
            return null;
        } else if (resolveInfoList.size() == 1) {
            return resolveInfoList.get(0);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up, a new ResolveInfo is built from appProvider's chooser info; older
            // releases get that object itself.
            return new ResolveInfo(proxy.appProvider.getChooserResolveInfo());
        } else {
            return proxy.appProvider.getChooserResolveInfo();
        }
    }

    @Override
    public String getMethodName() {
        return "resolveIntent";
    }

    /**
     * Only the Verse app's "miui.intent.action.MIUI_CHOOSER" intents are rewritten, into
     * ACTION_CHOOSER aimed explicitly at the sandbox ChooserActivity; all other intents are left
     * untouched.
     */
    private void fixIntentIfNeeded(Intent intent) {
        if (!SFSpecificAppAdapter.getInstance().isVerseApp()) {
            return;
        }
        if (!TextUtils.equals(intent.getAction(), "miui.intent.action.MIUI_CHOOSER")) {
            return;
        }
        intent.setAction(Intent.ACTION_CHOOSER);
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "fixIntentIfNeeded, resolveIntent: " + intent);
        intent.setClass(SandboxManager.getContext(), ChooserActivity.class);
    }
}
