/*
 * Holds the shared state for three provider-related hooks and registers them on the activity
 * manager stub. It loads the "file_operation" config and maps the host package name to a SafeType.
 * At call time, GetContentProviderHook calls back into replaceContentProvider to swap the provider
 * inside a returned holder for a dynamic IContentProvider proxy. GetIntentSenderHook calls
 * modifyIntentUri to rewrite the prefix of an intent's data URI. BroadcastIntentHook calls
 * startMediaScanService before it rewrites a scan broadcast.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.base.mirror.ContentProviderHolder;
import com.garsadex.sdk.sandbox.base.mirror.IContentProvider;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.lang.reflect.Proxy;

/**
 * Installs the provider, broadcast and intent-sender hooks. The hooks read mFileConfig and
 * mSafeType from this instance, so the constructor sets both before registerHooks() registers
 * anything.
 */
class ContentProviderProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private String mPackageName;

    /**
     * Cast from the "file_operation" config entry. Every hook reads its per-method switch and,
     * where used, the overall switch from this field without a null check.
     */
    com.garsadex.sdk.sandbox.config.FileOperationConfig mFileConfig;

    /**
     * Read by GetContentProviderHook to decide whether the media and downloads providers are
     * redirected.
     */
    com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType mSafeType;

    /**
     * When this is null, registerHooks adds nothing and reports nothing.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub mHookManager;

    public ContentProviderProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub hookManager) {
        mHookManager = hookManager;
        mFileConfig = (com.garsadex.sdk.sandbox.config.FileOperationConfig) ConfigManager.getConfig(
            "file_operation");
        initSafeService();
    }

    @Override
    public void registerHooks() {
        hookGetContentProvider();
        hookBroadcastIntent();
        hookGetIntentSender();
    }

    private void hookBroadcastIntent() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (mHookManager != null) {
            mHookManager.addHook(new BroadcastIntentHook(this, sdkVersion));
        }
    }

    private void hookGetContentProvider() {
        if (mHookManager != null) {
            mHookManager.addHook(new GetContentProviderHook(this));
        }
    }

    private void hookGetIntentSender() {
        if (mHookManager != null) {
            mHookManager.addHook(new GetIntentSenderHook(this));
        }
    }

    /**
     * Each of the three listed package names maps to its own SafeType by exact, case-sensitive
     * match. Any other name, including a null one, gets NONE.
     */
    private void initSafeService() {
        mPackageName = SandboxManager.getPackageName();
        if ("com.garsadex.emm.media".equals(mPackageName)) {
            mSafeType = com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SAFE_MEDIA_SERVICE;
        } else if ("com.garsadex.providers.downloads".equals(mPackageName)) {
            mSafeType = com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SAFE_DOWNLOADS;
        } else if ("com.garsadex.securereader".equals(mPackageName)) {
            mSafeType = com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.SECURE_READER;
        } else {
            mSafeType = com.garsadex.sdk.sandbox.common.Garsadex_j.SafeType.NONE;
        }
    }

    /**
     * Starts the media scanner service in the com.garsadex.emm.media package by explicit component.
     * BroadcastIntentHook calls this before it rewrites a file scan broadcast.
     */
    public static void startMediaScanService(Context context) {
        // The explicit component means no intent filter has to match. The intent carries no action
        // or data.
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(
            "com.garsadex.emm.media",
            "com.garsadex.emm.providers.media.MediaScannerService"
        );
        intent.setComponent(cn);
        context.startService(intent);
    }

    /**
     * Static variant used for the document provider. It reads the provider from the holder through
     * the mirror field, wraps it in a proxy that sends every IContentProvider call to
     * DocumentsProviderHandler, and stores the proxy back in the same holder. The caller keeps its
     * holder object but now calls the proxy. A null provider, or any reflection failure, leaves
     * the holder untouched; failures are logged at debug level.
     */
    static void replaceContentProvider(String name, Object holder) {
        try {
            Object provider = ContentProviderHolder.provider.get(holder);
            if (provider == null) {
                return;
            }

            Class<?>[] interfaces = new Class[] { IContentProvider.TYPE };
            com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.DocumentsProviderHandler handler =
                new com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.DocumentsProviderHandler(name, provider);
            // The proxy is created with the IContentProvider type's class loader and implements
            // only that interface, so it fits the holder's provider field.
            Object proxy = Proxy.newProxyInstance(IContentProvider.TYPE.getClassLoader(), interfaces,
                handler);
            ContentProviderHolder.provider.set(holder, proxy);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "replaceContentProvider failed...", e);
        }
    }

    /**
     * Same swap, but with RedirectProviderHandler, which gets both the original provider and the
     * one inside redirectHolder. The redirect stays null when redirectHolder is null or holds no
     * provider. Only origHolder is written back.
     */
    final void replaceContentProvider(String name, Object origHolder, Object redirectHolder) {
        try {
            Object orig = ContentProviderHolder.provider.get(origHolder);
            if (orig == null) {
                return;
            }
            Object redirect = null;
            if (redirectHolder != null) {
                redirect = ContentProviderHolder.provider.get(redirectHolder);
            }

            Class<?>[] interfaces = new Class[] { IContentProvider.TYPE };
            com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.RedirectProviderHandler handler =
                new com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.RedirectProviderHandler(name, orig, redirect);
            Object proxy = Proxy.newProxyInstance(IContentProvider.TYPE.getClassLoader(), interfaces,
                handler);
            ContentProviderHolder.provider.set(origHolder, proxy);
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "replaceContentProvider failed...", e);
        }
    }

    /**
     * 把intent中uri匹配到的前缀替换为对应的Provider前缀
     *
     * @param intent 待修改的intent
     */
    void modifyIntentUri(Intent intent) {
        if (intent == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "intent is null, no need modifyIntentURI");
            return;
        }
        Uri intentUri = intent.getData();
        // Intents with no data or an empty authority are left as they are.
        if (intentUri == null || TextUtils.isEmpty(intentUri.getAuthority())) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG,
                "uri or authority is null, no need modifyIntentURI: " + intentUri);
            return;
        }

        String uriStr = intentUri.toString();
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG,
            "Authority = " + intentUri.getAuthority() + ", uri = " + uriStr);
        String[] authorProviders = com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.RedirectProviderHandler.Garsadex_a_3;
        String[] parkageProviders = com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d.RedirectProviderHandler.Garsadex_b_3;
        // The two arrays are read in parallel. A URI that starts with entry i of the first array
        // has that prefix replaced by entry i of the second. Only the first match is applied
        // before the loop breaks, and no match leaves the intent unchanged.
        for (int i = 0; i < authorProviders.length; i++) {
            if (!uriStr.startsWith(authorProviders[i])) {
                continue;
            }
            uriStr = uriStr.replaceFirst(authorProviders[i], parkageProviders[i]);
            Uri newUri = Uri.parse(uriStr);
            // setDataAndType keeps the existing MIME type, which setData alone would clear.
            intent.setDataAndType(newUri, intent.getType());
            break;
        }
    }

    private static final String TAG = "ContentProviderProxy";
}
