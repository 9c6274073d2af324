/*
 * Empty package-private class that declares no fields or methods.
 */
package com.garsadex.sdk.sandbox.Garsadex_d;

class GarsadexAEntry {
}
