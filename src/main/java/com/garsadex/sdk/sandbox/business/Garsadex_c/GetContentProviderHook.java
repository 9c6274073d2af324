/*
 * Runs the real getContentProvider call first. Then, based on the provider name, the file config
 * and the host's SafeType, it has ContentProviderProxy swap the provider inside the returned
 * holder for a proxy. For "media" and "downloads", it calls the real method a second time with a
 * substitute name to fetch a redirect target. The caller always gets the first holder back, never
 * the redirect holder.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import com.garsadex.sdk.sandbox.SandboxManager;

import java.lang.reflect.Method;

/**
 * 用于在获取ContentProvider的时候，对ContentProvider做替换或重定向
 */
class GetContentProviderHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    final ContentProviderProxy mProxy;

    GetContentProviderHook(ContentProviderProxy proxy) {
        this.mProxy = proxy;
    }

    @Override
    public String getMethodName() {
        return "getContentProvider";
    }

    @Override
    public boolean isEnabled() {
        return mProxy.mFileConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object onCall(Object who, Method method, Object... args) {
        boolean isAfterK = com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastQ();
        // The provider name is at index 2 when isAtLeastQ() returns true and at index 1 otherwise.
        // The same index is overwritten below for the second call.
        String name = (String) (isAfterK ? args[2] : args[1]);
        // Read before the call. The branches below may turn it off for media or force it on for
        // downloads.
        boolean enableRedirect = mProxy.mFileConfig.isEnabled();
        // call origin
        Object holder = super.onCall(who, method, args);
        // holder maybe is null
        if (holder == null) {
            return null;
        }

        // When file isolation is on, the document provider is wrapped through
        // DocumentsProviderHandler and returned early, skipping all redirect handling.
        if ("com.android.externalstorage.documents".equals(name)
                && enableRedirect
                && com.garsadex.sdk.sandbox.common.Garsadex_h.FileIsolateUtils.isFileIsolated(
                SandboxManager.getContext())) {
            ContentProviderProxy.replaceContentProvider(name, holder);
            return holder;
        }

        Object redirectHolder = null;
        if ("media".equals(name)) {
            if (mProxy.mSafeType == com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SAFE_MEDIA_SERVICE
                    || mProxy.mSafeType == com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SECURE_READER) {
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG,
                        "no need redirect mediaProvider for safe media!");
                // With the flag cleared here, the media provider is returned unwrapped.
                enableRedirect = false;
            } else {
                if (isAfterK) {
                    args[2] = "com.garsadex.emm.providers.media";
                } else {
                    args[1] = "com.garsadex.emm.providers.media";
                }
                //重新设置名字替换为影子系统的Provider
                redirectHolder = super.onCall(who, method, args);
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "redirectHolder " + redirectHolder);
            }
        } else if (mProxy.mSafeType != com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SAFE_DOWNLOADS &&
                "downloads".equals(name)) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "DownloadProvider detected");
            if (isAfterK) {
                args[2] = "garsadex_downloads";
            } else {
                args[1] = "garsadex_downloads";
            }
            redirectHolder = super.onCall(who, method, args);
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "redirectHolder " + redirectHolder);
            // 下载Provider不受配置开关影响，总是做替换
            enableRedirect = true;
        }

        // Any other provider name is also wrapped when the config switch is on, with a null
        // redirect target.
        if (enableRedirect) {
            mProxy.replaceContentProvider(name, holder, redirectHolder);
        }

        return holder;
    }

    private static final String TAG = "ContentProviderProxy";
}
