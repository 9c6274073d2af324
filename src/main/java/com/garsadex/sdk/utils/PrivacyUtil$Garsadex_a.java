/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garsadex.sdk.utils;

class PrivacyUtil$Garsadex_a {}
