package com.garsadex.sdk.sso.Garsadex_j;

/**
 * The key a capture is asked under; ResultTask compares it by reference.
 */
public class CaptureKey {
}
