/*
 * Wraps a reflected platform text clipboard object. toClipData reads its CharSequence through
 * getText into a text/plain ClipData. fromText creates an instance and sets the text through
 * setText. Either method returns null when the handle or class it depends on is absent.
 */
package com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a;

import android.content.ClipData;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * android.sec.clipboard.data.list.ClipboardDataText
 */
public final class ClipboardDataText {
    public static Class<?> clazz = RefClass.load(ClipboardDataText.class, "android.sec.clipboard.data.list.ClipboardDataText");

    /**
     * 私有构造
     */
    private ClipboardDataText() {

    }

    /**
     * 转换为ClipData
     */
    public static ClipData toClipData(Object data) {
        if (null == getText) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(
                    "ClipboardDataText", "GetText field not inited");
            return null;
        }
        ClipData clipData = new ClipData("clipboarddragNdrop",
                new String[]{"text/plain"}, new ClipData.Item(getText.call(data)));

        return clipData;
    }

    /**
     * 从CharSequence创建ClipboardDataText实例
     */
    public static Object fromText(CharSequence text) {
        // The class is checked first, so newInstance is never called on a null class.
        if (clazz == null || null == setText) {
            return null;
        }

        try {
            // The new instance is returned only after setText has filled it. An exception in
            // either step leads to the logged null below.
            Object contentIntent = clazz.newInstance();
            setText.call(contentIntent, text);
            return contentIntent;
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(
                    "ClipboardDataText", "newInstance failed", e);
        }

        return null;
    }

    public static RefMethod<CharSequence> getText;

    public static RefMethod setText;
}
