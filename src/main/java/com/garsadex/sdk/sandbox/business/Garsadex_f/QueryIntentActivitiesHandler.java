/*
 * Filters the activity list that queryIntentActivities returns for share-restricted intents.
 * invokeOriginal runs the real query and unwraps a ParceledListSlice when appProvider says one is
 * used. For implicit intents with no selector, the list is then topped up by extra queries for the
 * media capture activities, com.garsadex.chrome and the WPS package. Every entry, including the
 * added ones, is kept only if canShareWith accepts its package, and the list is wrapped back into
 * a slice when needed. The fix methods change the caller's args array and Intent for each re-query
 * and restore them afterwards.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.appadapter.SFSpecificAppAdapter;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

class QueryIntentActivitiesHandler extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    private static final String TAG = "PackageManagerBusinessProxy";

    final PackageManagerBusinessProxy proxy;

    QueryIntentActivitiesHandler(PackageManagerBusinessProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public boolean isEnabled() {
        return proxy.shareConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object onCall(Object target, Method method, Object... args) {
        // Intents the checker's isShareRestricted rejects pass through untouched.
        if (!proxy.intentChecker.isShareRestricted((Intent) args[0])) {
            return super.onCall(target, method, args);
        }
        Intent intent = (Intent) args[0];
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "queryIntentActivities: " + intent);
        // These three flags are read from the intent as the caller passed it, before any fix
        // method changes it. They are later handed to canShareWith for each entry.
        boolean dialSafeFlag = proxy.intentChecker.isDialIntent(intent);
        boolean mobileManageEnabled = ShareBusiness.getInstance().isFromMaster(intent);
        boolean taskManageEnabled = ShareBusiness.getInstance().isFromShareLog(intent);
        List<ResolveInfo> list = invokeOriginal(target, method, args);
        // For example, an intent with setPackage("x") has a non-empty target package, so
        // isSafeToDeal returns false and the list is only filtered.
        if (isSafeToDeal(intent)) {
            fixMediaCaptureIntent(target, method, intent, list, args);
            fixSecureBrowser(target, method, intent, list, args);
            fixSecureWps(target, method, intent, list, args);
        }
        // Filtering runs after the top-ups, so entries they appended must also pass canShareWith.
        // Removing through the iterator rather than the list keeps the loop valid while entries
        // are dropped.
        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResolveInfo info = iterator.next();
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "queryIntentActivities ResolveInfo info: " + info.activityInfo.packageName);
            if (proxy.intentChecker.canShareWith(info.activityInfo.packageName, dialSafeFlag, mobileManageEnabled, taskManageEnabled)) {
                continue;
            }
            iterator.remove();
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "queryIntentActivities ResolveInfo remove: " + info.activityInfo.packageName);
        }
        // Returns the same shape the real method produced, because invokeOriginal unwrapped the
        // slice into a plain list.
        if (proxy.appProvider.isParceledListSliceUsed()) {
            return com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_j.ParceledListSliceCompat.toParceledListSlice(list);
        }
        return list;
    }

    /**
     * On SDK 30 and up, if no com.garsadex.emm.media entry was found, re-queries under the sandbox
     * capture action and component and appends the results.
     */
    private void fixMediaCaptureIntent(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
        String oldAction = intent.getAction();
        ComponentName oldComponent = intent.getComponent();
        // Only the image and video capture actions are handled; any other action returns with the
        // list untouched.
        if (!"android.media.action.IMAGE_CAPTURE".equals(oldAction) && !"android.media.action.VIDEO_CAPTURE".equals(oldAction)) {
            return;
        }
        // Below API 30 nothing is changed, even for capture intents.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            boolean hasEmmAppInResolvedList = false;
            // A single com.garsadex.emm.media entry is enough to skip the re-query.
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName.equals("com.garsadex.emm.media")) {
                    hasEmmAppInResolvedList = true;
                    break;
                }
            }
            if (!hasEmmAppInResolvedList) {
                String targetAction = "";
                ComponentName targetComponent = null;
                switch (oldAction) {
                    case "android.media.action.IMAGE_CAPTURE":
                        targetAction = "android.media.action.GARSADEX_CAPTURE";
                        targetComponent = com.garsadex.sdk.sandbox.common.Garsadex_i.MediaCaptureComponents.getCaptureActivity();
                        break;
                    case "android.media.action.VIDEO_CAPTURE":
                        targetAction = "android.media.action.GARSADEX_VIDEO_CAPTURE";
                        targetComponent = com.garsadex.sdk.sandbox.common.Garsadex_i.MediaCaptureComponents.getVideoCaptureActivity();
                        break;
                    default:
                        break;
                }
                // args[0] is this same Intent object, so changing it in place makes invokeOriginal
                // query with the sandbox action and component. For example, IMAGE_CAPTURE becomes
                // GARSADEX_CAPTURE aimed at getCaptureActivity().
                intent.setAction(targetAction);
                intent.setComponent(targetComponent);
                List<ResolveInfo> splitRemoveList = invokeOriginal(target, method, args);
                if (splitRemoveList != null && !splitRemoveList.isEmpty()) {
                    // Unlike the browser and WPS fixes, every returned entry is appended without a
                    // package check.
                    list.addAll(splitRemoveList);
                }
                // restore the intent
                intent.setAction(oldAction);
                // The component is restored as well, possibly back to null, because the re-query
                // ran with the sandbox component set on the caller's object.
                intent.setComponent(oldComponent);
            }
        }
    }

    /**
     * For VIEW queries without a com.garsadex.chrome entry, runs a second query limited to that
     * package.
     */
    private void fixSecureBrowser(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
        String oldAction = intent.getAction();
        if (!Intent.ACTION_VIEW.equals(oldAction)) {
            return;
        }

        // Example: a VIEW query returning three browsers, none of them com.garsadex.chrome,
        // triggers one extra query. If that query yields one chrome entry, the list grows to four
        // before the share filter runs.
        boolean hasSecureBrowserApp = false;
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.packageName.equals("com.garsadex.chrome")) {
                hasSecureBrowserApp = true;
                break;
            }
        }
        if (!hasSecureBrowserApp) {
            // A copy is narrowed so the caller's Intent never gets a package set; only args[0] is
            // swapped to the copy for the re-query.
            Intent newIntent = new Intent(intent);
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "dealSecureBrowser intent:" + intent);
            newIntent.setPackage("com.garsadex.chrome");
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "dealSecureBrowser setPackage after newIntent:" + newIntent);
            args[0] = newIntent;
            List<ResolveInfo> splitRemoveList = invokeOriginal(target, method, args);
            if (splitRemoveList != null && !splitRemoveList.isEmpty()) {
                for (ResolveInfo item : splitRemoveList) {
                    // Only entries from com.garsadex.chrome are appended, so any other results of
                    // the narrowed query are dropped.
                    if (item.activityInfo.packageName.equals("com.garsadex.chrome")) {
                        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "dealSecureBrowser, add info:" + item);
                        list.add(item);
                    }
                }
            }
            // Putting the caller's Intent back into args matters because fixSecureWps runs next
            // with the same args and builds its copy from the original.
            args[0] = intent;
        }
    }

    /**
     * VIEW查询时，若结果中没有安全WPS，则单独查询安全WPS并补充到结果中
     */
    private void fixSecureWps(Object target, Method method, Intent intent, List<ResolveInfo> list, Object[] args) {
        String oldAction = intent.getAction();
        if (!Intent.ACTION_VIEW.equals(oldAction)) {
            return;
        }

        // Below API 31 the WPS top-up is skipped, even for VIEW intents.
        if (Build.VERSION.SDK_INT < 31) {
            return;
        }
        // The package name is looked up on each call, and the TextUtils.equals comparisons below
        // do not throw if it is null.
        String SECURE_WPS_PACKAGE = SFSpecificAppAdapter.getInstance().getWPSPackageName();

        boolean hasSecureWPSApp = false;
        for (ResolveInfo resolveInfo : list) {
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, SECURE_WPS_PACKAGE)) {
                hasSecureWPSApp = true;
                break;
            }
        }
        if (!hasSecureWPSApp) {
            // This uses the same copy-and-swap as fixSecureBrowser: the copy is narrowed to the
            // WPS package, and the original goes back into args afterwards.
            Intent newIntent = new Intent(intent);
            newIntent.setPackage(SECURE_WPS_PACKAGE);
            args[0] = newIntent;
            List<ResolveInfo> splitRemoveList = invokeOriginal(target, method, args);
            if (splitRemoveList != null && !splitRemoveList.isEmpty()) {
                for (ResolveInfo item : splitRemoveList) {
                    if (TextUtils.equals(item.activityInfo.packageName, SECURE_WPS_PACKAGE)) {
                        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "dealSecureWPS, add info:" + item);
                        list.add(item);
                    }
                }
            }
            //参数还原一下
            args[0] = intent;
        }
    }

    /**
     * Calls the real method, wrapping the result when appProvider.isParceledListSliceUsed() is true.
     */
    private List<ResolveInfo> invokeOriginal(Object target, Method method, Object[] args) {
        // Each call re-runs the real method with whatever args[0] holds at that moment, which is
        // how the fix methods aim their extra queries.
        if (proxy.appProvider.isParceledListSliceUsed()) {
            return com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_j.ParceledListSliceCompat.toList(super.onCall(target, method, args));
        }
        // Without a slice, the result is cast directly, so this assumes the real method returned a
        // List of ResolveInfo.
        return (List<ResolveInfo>) super.onCall(target, method, args);
    }

    @Override
    public String getMethodName() {
        return "queryIntentActivities";
    }

    /**
     * Returns the explicit package, else the component's package, else null. For example, an
     * intent with only setClassName("a.b", "a.b.Main") yields "a.b".
     */
    private String getTargetPackage(Intent intent) {
        if (intent == null) {
            return null;
        }
        //先判断setPackage
        String packageName = intent.getPackage();
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        //再判断setComponent
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "intent component:" + componentName);
            return componentName.getPackageName();
        }
        return null;
    }

    /**
     * Returns true only for a non-null intent with no selector and no target package, and the
     * three top-up methods run only in that case.
     */
    private boolean isSafeToDeal(Intent intent) {
        if (intent == null) {
            return false;
        }
        //如果设置了selector，则不需要我们二次分发
        if (intent.getSelector() != null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "isIntentDealSafeApp, intent has selector:" + intent.getSelector());
            return false;
        }
        //判断targetPackage是否设置，若设置则不需要重新分发
        String targetPkg = getTargetPackage(intent);
        if (!TextUtils.isEmpty(targetPkg)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "isIntentDealSafeApp, intent has target package:" + targetPkg);
            return false;
        }
        return true;
    }
}
