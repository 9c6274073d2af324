package com.garsadex.sdk.base;

public interface SFGetPswStrategyListener {
    void onGetPswStrategy(String strategy, String message);
}
