package com.garsadex.sdk.sandbox.common.Garsadex_j;

/**
 * Which of the sandbox's own service apps runs here; NONE for any other app.
 */
public enum SafeType {
    NONE,
    SAFE_MEDIA_SERVICE,
    SAFE_DOWNLOADS,
    SECURE_READER
}
