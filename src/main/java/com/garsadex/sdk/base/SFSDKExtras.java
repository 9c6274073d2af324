package com.garsadex.sdk.base;

/**
 * Keys of the extra init parameters. The app passes none.
 */
public enum SFSDKExtras {
}
