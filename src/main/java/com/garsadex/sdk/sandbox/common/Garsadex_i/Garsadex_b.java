package com.garsadex.sdk.sandbox.common.Garsadex_i;

import android.content.ComponentName;

/**
 * The sandbox's camera in its media app, which takes photos and videos into isolated storage.
 */
public final class Garsadex_b {
    private static final String MEDIA_PACKAGE = "com.garsadex.emm.media";

    private Garsadex_b() {
    }

    /** @return the photo capture activity */
    public static ComponentName Garsadex_a() {
        return new ComponentName(MEDIA_PACKAGE, MEDIA_PACKAGE + ".CaptureActivity");
    }

    /** @return the video capture activity */
    public static ComponentName Garsadex_b() {
        return new ComponentName(MEDIA_PACKAGE, MEDIA_PACKAGE + ".VideoCaptureActivity");
    }
}
