package com.garsadex.sdk.appadapter;

import com.garsadex.sdk.Internal.GarsadexCore;

/**
 * Apps the sandbox treats in their own way: the sandbox's WPS, and the Verse host app, which asks
 * for MIUI's chooser.
 */
public final class SFSpecificAppAdapter {
    private static final String WPS_PACKAGE = "com.garsadex.wps";
    private static final String VERSE_PACKAGE = "com.garsadex.verse";
    private static final SFSpecificAppAdapter INSTANCE = new SFSpecificAppAdapter();

    private SFSpecificAppAdapter() {
    }

    public static SFSpecificAppAdapter getInstance() {
        return INSTANCE;
    }

    public String getWPSPackageName() {
        return WPS_PACKAGE;
    }

    /** @return whether this app is Verse */
    public boolean isVerseApp() {
        return VERSE_PACKAGE.equals(GarsadexCore.getContext().getPackageName());
    }
}
