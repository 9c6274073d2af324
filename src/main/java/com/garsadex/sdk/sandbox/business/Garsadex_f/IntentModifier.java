package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.ui.ChooserActivity;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;

/**
 * The share side of activity starts and resolves: an outgoing start names the app it comes from,
 * a start to an app it may not share with goes to DisallowShareActivity, and a chooser is the
 * sandbox's own (ChooserActivity), which lists only the apps it may share with.
 */
class IntentModifier {
    private final ShareChecker checker;

    IntentModifier(ShareChecker checker) {
        this.checker = checker;
    }

    /** @return the intent to start in place of the given one */
    Intent modifyIntent(Intent intent) {
        if (intent == null || !checker.isShareRestricted(intent)) {
            return intent;
        }
        Context context = SandboxManager.getContext();
        String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!TextUtils.isEmpty(target) && !checker.canShareWith(target)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ShareBusiness", "start to " + target + " disallowed");
            return new Intent(context, DisallowShareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent.setClass(context, ChooserActivity.class);
        }
        ShareSourceExtra.putSource(intent, SandboxManager.getPackageName());
        return intent;
    }

    /** @return whether the package manager hands lists in a ParceledListSlice */
    boolean isParceledListSliceUsed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** @return the system's resolver */
    ComponentName getResolverActivity() {
        return new ComponentName("android", "com.android.internal.app.ResolverActivity");
    }

    /** @return the system's chooser */
    ComponentName getChooserActivity() {
        return new ComponentName("android", "com.android.internal.app.ChooserActivity");
    }

    /** @return the sandbox's chooser, resolved */
    ResolveInfo getChooserResolveInfo() {
        Context context = SandboxManager.getContext();
        ResolveInfo info = new ResolveInfo();
        try {
            info.activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(context, ChooserActivity.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = context.getPackageName();
            info.activityInfo.name = ChooserActivity.class.getName();
            info.activityInfo.applicationInfo = context.getApplicationInfo();
        }
        return info;
    }
}
