/*
 * Holds only an empty class, with no members, visible only to com.garsadex.sdk code.
 */
package com.garsadex.sdk;

class SFSecuritySDKFactory$Garsadex_a{}
