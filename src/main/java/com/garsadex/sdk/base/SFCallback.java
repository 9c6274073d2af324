package com.garsadex.sdk.base;

/**
 * Callback whose arguments depend on the call it is handed to.
 */
public interface SFCallback {
    void invoke(Object... args);
}
