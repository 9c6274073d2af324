package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;

/**
 * The app an activity start was shared from, carried by the intent.
 */
final class Garsadex_b {
    private static final String EXTRA_SOURCE = "com.garsadex.sandbox.share.source";

    private Garsadex_b() {
    }

    static void Garsadex_a(Intent intent, String packageName) {
        intent.putExtra(EXTRA_SOURCE, packageName);
    }

    static String Garsadex_a(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_SOURCE);
    }

    static void Garsadex_b(Intent intent) {
        if (intent != null) {
            intent.removeExtra(EXTRA_SOURCE);
        }
    }
}
