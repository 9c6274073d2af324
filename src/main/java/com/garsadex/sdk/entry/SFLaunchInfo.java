package com.garsadex.sdk.entry;

/**
 * What an app launch through the SDK carried; the app reads none of it.
 */
public class SFLaunchInfo {
}
