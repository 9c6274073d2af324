/*
 * Pairs a list view that shows authorised app entries or a load failure with a presenter that
 * loads them remotely, from a cached JSON string, or from bundled assets.
 */
package com.garsadex.ssl.miniconnect.presenter;

import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData;

import java.util.List;

public interface MainContract {
    interface View {
        void refreshList(List<AuthAppsData.AuthAppInfoBean> authAppBeans);
        void loadDataFailed();
    }
    interface Presenter {
        void loadAuthAppsData();
        List<AuthAppsData.AuthAppInfoBean> loadCacheAppsData();
        List<AuthAppsData.AuthAppInfoBean> loadAssetsAppsData();
    }
}
