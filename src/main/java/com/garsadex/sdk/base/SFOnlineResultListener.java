package com.garsadex.sdk.base;

public interface SFOnlineResultListener {
    void onOnlineFailed(SFOnlineMessage message);

    void onOnlineSuccess(SFBaseMessage message);
}
