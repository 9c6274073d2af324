package com.garsadex.sdk.sandbox.common.Garsadex_i;

import android.content.ComponentName;

/**
 * The sandbox's camera in its media app, which takes photos and videos into isolated storage.
 */
public final class MediaCaptureComponents {
    private static final String MEDIA_PACKAGE = "com.garsadex.emm.media";

    private MediaCaptureComponents() {
    }

    /** @return the photo capture activity */
    public static ComponentName getCaptureActivity() {
        return new ComponentName(MEDIA_PACKAGE, MEDIA_PACKAGE + ".CaptureActivity");
    }

    /** @return the video capture activity */
    public static ComponentName getVideoCaptureActivity() {
        return new ComponentName(MEDIA_PACKAGE, MEDIA_PACKAGE + ".VideoCaptureActivity");
    }
}
