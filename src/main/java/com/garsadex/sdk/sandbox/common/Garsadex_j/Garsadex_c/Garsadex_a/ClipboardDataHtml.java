/*
 * Turns a reflected platform HTML clipboard object into a standard ClipData by reading three
 * string fields through static RefObject handles. toClipData returns null when any of those
 * handles is null.
 */
package com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a;

import android.content.ClipData;
import android.net.Uri;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;

import java.io.File;

/**
 * Html类型剪贴板
 * android.sec.clipboard.data.list.ClipboardDataHTMLFragment
 */
public final class ClipboardDataHtml {
    public static Class<?> clazz = RefClass.load(ClipboardDataHtml.class, "android.sec.clipboard.data.list.ClipboardDataHTMLFragment");

    /**
     * 私有构造
     */
    private ClipboardDataHtml() {

    }

    /**
     * 转换为ClipData
     */
    public static ClipData toClipData(Object data) {
        // All three handles are required because the single item is built from the plain text, the
        // HTML text and a file URI together.
        if (null == filePath || null == htmlText || null == text) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(
                    "ClipboardDataHTMLFragment", "some fields not inited");
            return null;
        }
        // The stored file path becomes a file URI through Uri.fromFile, and the MIME list holds
        // only text/html.
        ClipData clipData = new ClipData("clipboarddragNdrop",
                new String[]{"text/html"},
                new ClipData.Item(text.get(data), htmlText.get(data),
                        null, Uri.fromFile(new File(filePath.get(data))))
        );

        return clipData;
    }

    public static RefObject<String> filePath;

    public static RefObject<String> htmlText;

    public static RefObject<String> text;
}
