/*
 * An empty package-private class with a no-argument constructor and no fields or methods.
 */
package com.garsadex.sdk.Internal;

class Garsadex_c$Holder {
    Garsadex_c$Holder() {
    }
}
