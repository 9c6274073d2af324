/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.garsadex.ssl.service.netmonitor;

class NetworkMonitor$1 {
}
