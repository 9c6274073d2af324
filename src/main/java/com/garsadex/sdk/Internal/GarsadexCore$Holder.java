/*
 * An empty package-private class with a no-argument constructor and no fields or methods.
 */
package com.garsadex.sdk.Internal;

class GarsadexCore$Holder {
    GarsadexCore$Holder() {
    }
}
