/*
 * Declares an empty package-private class; it has no members and no behavior.
 */
package com.garsadex.sdk.device;

class DeviceIdCacheManager$Holder {
}
