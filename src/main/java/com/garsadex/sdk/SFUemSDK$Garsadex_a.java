/*
 * Holds only an empty package-private class that only com.garsadex.sdk code can reference.
 */
package com.garsadex.sdk;

class SFUemSDK$Garsadex_a{}
