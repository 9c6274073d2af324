package com.garsadex.ssl;

/**
 * What the app's status tracking needs of the auth manager.
 */
public interface IAuthManager {
    void addStatusChangedListener(OnStatusChangedListener listener) throws SFException;
}
