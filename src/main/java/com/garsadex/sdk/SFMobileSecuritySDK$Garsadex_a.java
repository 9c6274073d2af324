package com.garsadex.sdk;

/**
 * Has no members and is package-private, so only com.garsadex.sdk code can reference it.
 */
class SFMobileSecuritySDK$Garsadex_a{}
