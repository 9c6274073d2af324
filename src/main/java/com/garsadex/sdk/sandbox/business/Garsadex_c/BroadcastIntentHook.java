/*
 * Intercepts the activity manager's broadcast call when the file operation config is on, and turns
 * a file-scheme media scan broadcast into an explicit broadcast to a fixed receiver. Before the
 * broadcast goes out, it starts that package's scanner service. ContentProviderProxy builds the
 * hook with the SDK level and supplies the shared config. The hook changes the intent inside the
 * argument array and then lets the original call proceed.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.lang.reflect.Method;

class BroadcastIntentHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    final ContentProviderProxy mProxy;
    /**
     * SDK level fixed at construction. It picks both the hooked method name and the position of
     * the intent argument.
     */
    final int mSdkVersion;

    BroadcastIntentHook(ContentProviderProxy proxy, int sdkVersion) {
        this.mProxy = proxy;
        mSdkVersion = sdkVersion;
    }

    private boolean isBeforeR() {
        return mSdkVersion < Build.VERSION_CODES.R;
    }

    @Override
    public String getMethodName() {
        // Below R the hook targets broadcastIntent. From R on it targets
        // broadcastIntentWithFeature.
        return isBeforeR()? "broadcastIntent" : "broadcastIntentWithFeature";
    }

    @Override
    public boolean isEnabled() {
        // Only the per-method switch is checked here. onCall also checks the overall file config
        // switch.
        return mProxy.mFileConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object onCall(Object o, Method method, Object... args) {
        // With the file operation item off, the broadcast goes out unchanged.
        if (!mProxy.mFileConfig.isEnabled()) {
            return super.onCall(o, method, args);
        }
        // Origin intent
        int index = isBeforeR()? 1 : 2;
        Intent intent = (Intent) args[index];
        String action = intent != null ? intent.getAction() : null;
        if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(action) &&
                intent.getData() != null &&
                TextUtils.equals("file", intent.getData().getScheme())) {
            ContentProviderProxy.startMediaScanService(SandboxManager.getContext());
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "hook sendBroadcastIntent, use action garsadex.intent"
                    + ".action.MEDIA_SCAN replace android.intent.action"
                    + ".MEDIA_SCANNER_SCAN_FILE.");
            intent.setAction("garsadex.intent.action.MEDIA_SCAN");
            // Uses the runtime SDK level rather than mSdkVersion. On API 12 and up, the broadcast
            // is also made explicit and may reach a package that is stopped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setComponent(new ComponentName(
                    "com.garsadex.emm.media",
                    "com.garsadex.emm.providers.media.MediaScannerReceiver"
                ));

            }
            // Writes back the same intent object that was changed in place.
            args[index] = intent;
        }

        return super.onCall(o, method, args);
    }

    private static final String TAG = "ContentProviderProxy";
}
