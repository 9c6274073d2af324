package com.garsadex.sdk.base;

public interface SFSdkInitCheckListener {
    /**
     * Another process went online with sdkType. True when this process re-initialised its SDK for
     * that type and goes online itself.
     */
    boolean checkToReInitSDKAndOnline(SFSDKType sdkType);
}
