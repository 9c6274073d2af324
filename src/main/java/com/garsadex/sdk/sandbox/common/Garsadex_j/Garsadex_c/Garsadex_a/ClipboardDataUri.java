/*
 * Wraps a reflected platform URI clipboard object. toClipData reads the Uri through getUri into a
 * ClipData labelled clipboarddragNdrop with MIME type text/uri-list. fromUri creates an instance
 * of the loaded class and stores a Uri through setUri. Each method returns null instead of
 * throwing when the class or its handle is absent.
 */
package com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a;

import android.content.ClipData;
import android.net.Uri;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * android.sec.clipboard.data.list.ClipboardDataUri
 */
public final class ClipboardDataUri {
    public static Class<?> clazz = RefClass.load(ClipboardDataUri.class, "android.sec.clipboard.data.list.ClipboardDataUri");

    /**
     * 私有构造
     */
    private ClipboardDataUri() {

    }

    /**
     * 转换为ClipData
     */
    public static ClipData toClipData(Object data) {
        // Only the getter is checked here, because setUri is used only by fromUri.
        if (null == getUri) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(
                    "ClipboardDataUri", "GetUri field not inited");
            return null;
        }
        ClipData clipData = new ClipData("clipboarddragNdrop",
                new String[]{"text/uri-list"},
                new ClipData.Item(getUri.call(data))
        );

        return clipData;
    }

    /**
     * 从Uri创建ClipboardDataUri实例
     */
    public static Object fromUri(Uri uri) {
        if (clazz == null || null == setUri) {
            return null;
        }

        try {
            Object contentIntent = clazz.newInstance();
            setUri.call(contentIntent, uri);
            return contentIntent;
        } catch (Exception e) {
            // Failures here are logged at debug level, unlike the error log used above for a
            // missing handle.
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(
                    "ClipboardDataUri", "newInstance failed", e);
        }

        return null;
    }

    public static RefMethod<Uri> getUri;

    public static RefMethod setUri;
}
