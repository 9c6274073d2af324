package com.garsadex.sdk.sandbox.business.Garsadex_b;

import android.content.ClipData;

/**
 * The vendor clipboard's last clip kept in the app, with the package it came from.
 */
class Garsadex_d {
    private ClipData latest;
    private String latestPackage;

    synchronized void Garsadex_b(ClipData clip, String packageName) {
        latest = clip;
        latestPackage = packageName;
    }

    synchronized ClipData Garsadex_e() {
        return latest;
    }

    synchronized boolean Garsadex_d(String packageName) {
        return latest != null && packageName != null && packageName.equals(latestPackage);
    }

    ClipData Garsadex_a(ClipData clip) {
        return Garsadex_c.filter(clip);
    }
}
