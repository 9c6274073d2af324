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
    private final Garsadex_h checker;

    IntentModifier(Garsadex_h checker) {
        this.checker = checker;
    }

    /** @return the intent to start in place of the given one */
    Intent Garsadex_b(Intent intent) {
        if (intent == null || !checker.Garsadex_r(intent)) {
            return intent;
        }
        Context context = SandboxManager.getContext();
        String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (!TextUtils.isEmpty(target) && !checker.Garsadex_a(target)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ShareBusiness", "start to " + target + " disallowed");
            return new Intent(context, DisallowShareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent.setClass(context, ChooserActivity.class);
        }
        Garsadex_b.Garsadex_a(intent, SandboxManager.getPackageName());
        return intent;
    }

    /** @return whether the package manager hands lists in a ParceledListSlice */
    boolean Garsadex_e() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** @return the system's resolver */
    ComponentName Garsadex_a() {
        return new ComponentName("android", "com.android.internal.app.ResolverActivity");
    }

    /** @return the system's chooser */
    ComponentName Garsadex_c() {
        return new ComponentName("android", "com.android.internal.app.ChooserActivity");
    }

    /** @return the sandbox's chooser, resolved */
    ResolveInfo Garsadex_d() {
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
