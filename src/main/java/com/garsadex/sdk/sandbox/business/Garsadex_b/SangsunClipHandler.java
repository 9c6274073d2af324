package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.content.ClipData;
import android.content.ClipDescription;

import com.garsadex.sdk.sandbox.business.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The vendor clipboard's clips kept in the app, by package, and the filter for what goes on to
 * the vendor service.
 */
class SangsunClipHandler {
    private final Map<String, ClipData> clips = new HashMap<String, ClipData>();

    synchronized void putClip(ClipData clip, String packageName) {
        clips.put(packageName, clip);
    }

    synchronized ClipData getClip(String packageName) {
        return clips.get(packageName);
    }

    synchronized boolean hasClip(String packageName) {
        return clips.get(packageName) != null;
    }

    ClipData filterClip(ClipData clip) {
        return filter(clip);
    }

    /**
     * @return the clip as the clipboard config lets it out: whole with mode bit 1, else its text
     * cut to the configured length, or null when none may go
     */
    static ClipData filter(ClipData clip) {
        com.garsadex.sdk.sandbox.config.ClipboardConfig config = ConfigManager.getConfig("clipboard");
        if (clip == null || (config.getMode() & 1) != 0) {
            return clip;
        }
        int max = config.getMaxLength();
        CharSequence text = clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
        if (max <= 0 || text == null) {
            return null;
        }
        if (text.length() > max) {
            text = text.subSequence(0, max);
        }
        return new ClipData("text", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item(text));
    }
}
