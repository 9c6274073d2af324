/*
 * Supplies the list of authorised app entries in three ways: asynchronously through the model,
 * which answers through onSuccess or onFailed, or synchronously from the cached JSON string,
 * falling back to a JSON file bundled in assets. Both synchronous paths parse with Gson into
 * AuthAppsData and return its entry list. They return null only when the assets copy is also empty
 * or cannot be parsed. The view must be an Activity, because onSuccess casts it.
 */
package com.garsadex.ssl.miniconnect.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.model.AuthAppsDataListener;
import com.garsadex.ssl.miniconnect.model.MainModel;
import com.garsadex.ssl.miniconnect.model.impl.MainModelImpl;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData;
import com.garsadex.ssl.miniconnect.presenter.MainContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class MainPresenter implements AuthAppsDataListener, MainContract.Presenter {
    private static final String TAG = "MainPresenter";
    private static final String JSON_ASSETS_FILE = "AuthAppsInfo.json";
    private MainContract.View mView;
    private MainModel mMainModel = new MainModelImpl();
    private AppsAuthDataCacheManager mCacheManager;
    public MainPresenter(MainContract.View view) {
        mView = view;
        mCacheManager = AppsAuthDataCacheManager.getInstance();
    }

    @Override
    public void loadAuthAppsData() {
        // Passes itself as the listener, so results come back through onSuccess or onFailed.
        mMainModel.getAuthAppsData(this);
    }

    @Override
    public List<AuthAppsData.AuthAppInfoBean> loadCacheAppsData() {
        String strCacheData = mCacheManager.getAppsCacheInfo();
        // An empty or missing cache falls back to the bundled file.
        if (TextUtils.isEmpty(strCacheData)) {
            Log.warn(TAG, "get cache data failed!");
            return loadAssetsAppsData();
        }
        AuthAppsData authAppsData = null;
        try {
            // A parse exception is logged and treated like a null result, which also falls back to
            // the assets.
            authAppsData = new Gson().fromJson(strCacheData, AuthAppsData.class);
        } catch (Exception e) {
            Log.error(TAG, "loadCacheAppsData generate AuthAppsData failed!", e);
        }
        if (authAppsData == null) {
            return loadAssetsAppsData();
        }
        return authAppsData.getAuthAppInfo();
    }

    @Override
    public List<AuthAppsData.AuthAppInfoBean> loadAssetsAppsData() {
        String strAssetsJson = getJsonFromAssets(MiniConnectApplication.getContext(),
                JSON_ASSETS_FILE);
        // getJsonFromAssets returns an empty string when the file cannot be read, and that is
        // reported here as a null list.
        if (TextUtils.isEmpty(strAssetsJson)) {
            Log.error(TAG, "loadAssetsAppsData failed!AssetsJson is error!");
            return null;
        }
        AuthAppsData authAppsData = null;
        try {
            authAppsData = new Gson().fromJson(strAssetsJson, AuthAppsData.class);
        } catch (Exception e) {
            Log.error(TAG, "loadAssetsAppsData generate AuthAppsData failed!", e);
        }
        if (authAppsData == null) {
            Log.error(TAG, "parse json data went wrong that authAppsData is null");
            return null;
        }
        return authAppsData.getAuthAppInfo();
    }

    @Override
    public void onSuccess(List<AuthAppsData.AuthAppInfoBean> authAppInfoBeans) {
        // Results that arrive after the activity has begun finishing are dropped, so a closing
        // screen is not refreshed.
        if (((Activity)mView).isFinishing()) {
            return;
        }
        mView.refreshList(authAppInfoBeans);
    }

    @Override
    public void onFailed() {
        mView.loadDataFailed();
    }

    private String getJsonFromAssets(Context context, String jsonFile) {
        // Lines are joined without separators, which keeps the JSON valid because line breaks
        // there are only whitespace between tokens; after an IOException, whatever was read so far
        // is returned, possibly an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(jsonFile)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream on both success and failure.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }
}
