/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

class WaterMarkSupport {}
