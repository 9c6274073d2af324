/*
 * Callback for the auth-app list fetch: a parsed list on success, or a bare failure signal.
 */
package com.garsadex.ssl.miniconnect.model;

import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData;

import java.util.List;

public interface AuthAppsDataListener {

    void onSuccess(List<AuthAppsData.AuthAppInfoBean> authAppInfos);

    void onFailed();
}
