package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.content.ClipData;

/**
 * The vendor clipboard's last clip kept in the app, with the package it came from.
 */
class SangsunClipRefHandler {
    private ClipData latest;
    private String latestPackage;

    synchronized void putClip(ClipData clip, String packageName) {
        latest = clip;
        latestPackage = packageName;
    }

    synchronized ClipData getClip() {
        return latest;
    }

    synchronized boolean hasClip(String packageName) {
        return latest != null && packageName != null && packageName.equals(latestPackage);
    }

    ClipData filterClip(ClipData clip) {
        return SangsunClipHandler.filter(clip);
    }
}
