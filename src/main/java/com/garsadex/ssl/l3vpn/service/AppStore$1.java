/*
 * Empty package-private class with no members or behavior.
 */
package com.garsadex.ssl.l3vpn.service;

class AppStore$1 {
}
