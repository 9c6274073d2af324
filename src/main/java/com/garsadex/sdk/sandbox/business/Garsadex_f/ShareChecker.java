package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.common.utils.IsolateUtils;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The share checks: which intents the share restriction looks at, and which apps the app may
 * share with (itself, the white lists, and the apps the isolation levels let it share with).
 */
public class ShareChecker {
    private static final Set<String> SHARE_ACTIONS = new HashSet<String>(Arrays.asList(Intent.ACTION_SEND,
            Intent.ACTION_SEND_MULTIPLE, Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_EDIT,
            Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE));

    private ShareConfig config = ConfigManager.getConfig("share_restriction");

    /** Takes the share config. */
    public void setConfig(ShareConfig config) {
        this.config = config;
    }

    /** @return whether a launch comes from another app's share */
    public boolean isSharedFromOtherApp(Intent intent) {
        String source = ShareSourceExtra.getSource(intent);
        return !TextUtils.isEmpty(source) && !source.equals(SandboxManager.getPackageName());
    }

    /** @return whether the query or resolve of the intent is filtered */
    public boolean isShareRestricted(Intent intent) {
        return config.isEnabled() && intent != null && SHARE_ACTIONS.contains(intent.getAction());
    }

    /** @return whether the intent dials (its targets stay) */
    public boolean isDialIntent(Intent intent) {
        return intent != null && (Intent.ACTION_DIAL.equals(intent.getAction()) || Intent.ACTION_CALL.equals(intent.getAction())
                || (intent.getData() != null && "tel".equals(intent.getData().getScheme())));
    }

    /** @return whether the app may share with the package */
    public boolean canShareWith(String packageName) {
        if (!config.isEnabled() || TextUtils.isEmpty(packageName) || packageName.equals(SandboxManager.getPackageName())) {
            return true;
        }
        if (config.getWhiteList().contains(packageName)
                || SandboxManager.getInstance().getDefaultShareWhiteList().contains(packageName)) {
            return true;
        }
        return !IsolateUtils.isIsolateForEvent(IsolateUtils.IsolateEvent.ISOLATE_EVENT_SHARE_OUT, packageName);
    }

    /** @return whether a resolved target stays */
    public boolean canShareWith(String packageName, boolean dialSafe) {
        return dialSafe || canShareWith(packageName);
    }

    /** @return whether a queried target stays */
    public boolean canShareWith(String packageName, boolean dialSafe, boolean fromMaster, boolean fromShareLog) {
        return dialSafe || fromMaster || fromShareLog || canShareWith(packageName);
    }
}
