package com.garsadex.sdk.sandbox.common.Garsadex_g;

/**
 * Texts the sandbox puts in place of withheld content.
 */
public final class SandboxTexts {
    /** What a paste gives when the copied content comes from an app it is isolated from. */
    public static final String N1 = "The copied content comes from an app that may not share it here.";

    private SandboxTexts() {
    }
}
