package com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;

/**
 * Converts between the vendor clipboard's data objects and ClipData.
 */
public final class ClipboardDataConverter {
    private ClipboardDataConverter() {
    }

    /** @return the vendor data as ClipData, or null when it is of no known kind */
    public static ClipData toClipData(Context context, Object data) {
        if (data == null) {
            return null;
        }
        if (ClipboardDataText.clazz != null && ClipboardDataText.clazz.isInstance(data)) {
            return ClipboardDataText.toClipData(data);
        }
        if (ClipboardDataUri.clazz != null && ClipboardDataUri.clazz.isInstance(data)) {
            return ClipboardDataUri.toClipData(data);
        }
        if (ClipboardDataHtml.clazz != null && ClipboardDataHtml.clazz.isInstance(data)) {
            return ClipboardDataHtml.toClipData(data);
        }
        if (ClipboardDataIntent.clazz != null && ClipboardDataIntent.clazz.isInstance(data)) {
            return ClipboardDataIntent.toClipData(data);
        }
        return null;
    }

    /** @return the first item of the clip as vendor data, or null */
    public static Object toClipboardData(Context context, ClipData clip) {
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        ClipData.Item item = clip.getItemAt(0);
        if (item.getIntent() != null) {
            return ClipboardDataIntent.fromIntent(item.getIntent());
        }
        Uri uri = item.getUri();
        if (uri != null) {
            return ClipboardDataUri.fromUri(uri);
        }
        return ClipboardDataText.fromText(item.coerceToText(context));
    }
}
