/*
 * Entry point for requesting the auth-app list, answered through the given listener.
 */
package com.garsadex.ssl.miniconnect.model;

public interface MainModel {

    void getAuthAppsData(AuthAppsDataListener listener);

}
