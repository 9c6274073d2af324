package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;

/**
 * The app an activity start was shared from, carried by the intent.
 */
final class ShareSourceExtra {
    private static final String EXTRA_SOURCE = "com.garsadex.sandbox.share.source";

    private ShareSourceExtra() {
    }

    static void putSource(Intent intent, String packageName) {
        intent.putExtra(EXTRA_SOURCE, packageName);
    }

    static String getSource(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_SOURCE);
    }

    static void removeSource(Intent intent) {
        if (intent != null) {
            intent.removeExtra(EXTRA_SOURCE);
        }
    }
}
