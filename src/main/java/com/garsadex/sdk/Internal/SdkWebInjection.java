package com.garsadex.sdk.Internal;

/**
 * The SDK's side of the sandbox's web injection, handed to the sandbox when it starts.
 */
public class SdkWebInjection {
}
