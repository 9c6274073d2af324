/*
 * Fetches a JSON document of auth apps over HTTP in the background and reports the result to a
 * listener. getAuthAppsData queues a PullAuthAppJsonTask on a one-thread executor. The task's
 * doInBackground downloads the text through pullJsonData. Its onPostExecute then parses the text
 * with Gson, stores the raw text in AppsAuthDataCacheManager and hands the list to the listener.
 * Each path through onPostExecute ends in exactly one of onSuccess or onFailed.
 */
package com.garsadex.ssl.miniconnect.model.impl;

import com.garsadex.ssl.miniconnect.config.ServerConfig;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.model.AuthAppsDataListener;
import com.garsadex.ssl.miniconnect.model.MainModel;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.utils.IOUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainModelImpl implements MainModel {
    private static final String TAG = "MainModelImpl";

    private static final String AUTH_APP_DATA_URL =
            "http://download.vendor.example/download/product/sslvpn/MiniConnect/AuthAppsInfo.json";

    private static final int TIME_OUT_VALUE = 5;

    /**
     * A pool of one thread, so overlapping requests run one after another in submission order
     * rather than in parallel.
     */
    private static final ExecutorService COMPONMENT_XML_EXECUTOR = Executors.newFixedThreadPool(1);

    /**
     * Holds only the most recent task; a new call replaces the reference without cancelling the
     * earlier task.
     */
    private PullAuthAppJsonTask mPullAuthAppJsonTask;

    @Override
    public void getAuthAppsData(AuthAppsDataListener listener) {
        // asyncTask class to get authapps json data
        mPullAuthAppJsonTask = new PullAuthAppJsonTask(listener);
        // executeOnExecutor runs the task on this class's own single thread instead of the
        // executor AsyncTask would pick by default.
        mPullAuthAppJsonTask.executeOnExecutor(COMPONMENT_XML_EXECUTOR);
    }

    /**
     * Static nested class, so it holds no reference to the MainModelImpl that created it; it keeps
     * only the listener.
     */
    public static class PullAuthAppJsonTask extends AsyncTask<Void, Void, String> {

        private AuthAppsDataListener mListener;

        public PullAuthAppJsonTask(AuthAppsDataListener listener) {
            mListener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return pullJsonData();
        }

        @Override
        protected void onPostExecute(String jsonData) {
            // pullJsonData returns an empty string on any request exception, so this covers a
            // network failure as well as an empty body.
            if (TextUtils.isEmpty(jsonData)) {
                Log.error(TAG, "PullAuthAppJsonTask failed,JsonData is empty!");
                mListener.onFailed();
                return;
            }

            AuthAppsData authAppsData = null;

            try {
                // A parse exception is logged and leaves authAppsData null, which the next check
                // turns into onFailed.
                authAppsData = new Gson().fromJson(jsonData, AuthAppsData.class);
            } catch (Exception e) {
                Log.error(TAG, "PullAuthAppJsonTask generate AuthAppsData failed!", e);
            }

            if (authAppsData == null) {
                Log.error(TAG, "AuthAppsData is null,PullAuthAppJsonTask failed,Get the Server's Data may be not correct!");
                mListener.onFailed();
                return;
            }

            // Update the up-todate authApps json data to local cache
            AppsAuthDataCacheManager.getInstance().updateAppsCacheInfo(jsonData);

            // Get the AuthApp information list
            List<AuthAppsData.AuthAppInfoBean> authAppInfoBeans = authAppsData.getAuthAppInfo();

            // The raw text has already been cached at this point, so a document without an
            // authAppInfo list still replaces the stored copy.
            if (authAppInfoBeans == null) {
                Log.error(TAG, "authAppInfoBeans is null ,PullAuthAppJsonTask failed");
                mListener.onFailed();
                return;
            }

            mListener.onSuccess(authAppInfoBeans);
        }

        private String pullJsonData() {
            String jsonData = "";
            HttpRequest request = null;
            try {
                request = HttpRequest
                        .get(ServerConfig.url(AUTH_APP_DATA_URL))
                        .setConnectTimeout(TIME_OUT_VALUE);
                // Any exception here leaves jsonData as the empty string set above.
                jsonData = request.getResponse();
            } catch (Exception e) {
                Log.error(TAG, "getJsonData failed Url : %s", AUTH_APP_DATA_URL);
            } finally {
                // Runs on success and on failure; request is still null here if building the
                // request threw.
                IOUtils.closeQuietly(request);
            }
            return jsonData;
        }
    }
}
