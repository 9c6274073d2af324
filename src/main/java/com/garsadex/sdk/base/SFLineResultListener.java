package com.garsadex.sdk.base;

public interface SFLineResultListener {
    void onSelectLineFailed(SFBaseMessage message);

    void onSelectLineSuccess(String selectedUrl);
}
