/*
 * Converts between a reflected platform clipboard intent object and the standard ClipData in both
 * directions. toClipData reads the Intent through the static getIntent handle. fromIntent creates
 * an instance of the loaded class and stores an Intent through setIntent. Both methods return null
 * instead of throwing when the class or a handle they need is missing.
 */
package com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a;

import android.content.ClipData;
import android.content.Intent;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * 复制意图类型剪贴板
 * android.sec.clipboard.data.list.ClipboardDataIntent
 */
public final class ClipboardDataIntent {
    public static Class<?> clazz = RefClass.load(ClipboardDataIntent.class, "android.sec.clipboard.data.list.ClipboardDataIntent");

    /**
     * 私有构造
     */
    private ClipboardDataIntent() {

    }

    /**
     * 转换为ClipData
     */
    public static ClipData toClipData(Object data) {
        if (null == getIntent) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(
                    "ClipboardDataIntent", "GetIntent field not inited");
            return null;
        }
        ClipData clipData = new ClipData("clipboarddragNdrop",
                new String[]{"text/vnd.android.intent"},
                new ClipData.Item(getIntent.call(data))
        );

        return clipData;
    }

    /**
     * 从Intent创建ClipboardDataIntent实例
     */
    public static Object fromIntent(Intent intent) {
        // The class and the setter must both be present, and Class.newInstance needs an accessible
        // no-argument constructor.
        if (clazz == null || null == setIntent) {
            return null;
        }

        try {
            Object contentIntent = clazz.newInstance();
            setIntent.call(contentIntent, intent);
            return contentIntent;
        } catch (Exception e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(
                    "ClipboardDataIntent", "newInstance failed", e);
        }

        return null;
    }

    public static RefMethod<Intent> getIntent;

    public static RefMethod setIntent;
}
