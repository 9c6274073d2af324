/*
 * Thread that fetches the update configuration with a GET request and copies its fields into the
 * static DownloadKey values. Only a 200 response is parsed; errors are only logged, so callers
 * detect failure through what DownloadKey then holds.
 */
package com.garsadex.ssl.miniconnect.module;

import android.util.Log;

import com.garsadex.ssl.miniconnect.config.DownloadKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Update extends Thread {

    private static final String TAG = "Update";

    /**
     * In milliseconds; it is applied as the read timeout only, and no connect timeout is set.
     */
    private static final int DEFAULT_TIME_OUT = 3000;

    private String url;
    private String result;

    public Update(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            URL urlLink = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlLink.openConnection();
            try {
                conn.setRequestMethod("GET");
                conn.setReadTimeout(DEFAULT_TIME_OUT);

                // get response message: OK message, response content:result
                if (conn.getResponseCode() == 200) {
                    // get input stream of HTTP connect
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                    try {
                        StringBuffer content = new StringBuffer();
                        String s;
                        // Lines are joined without separators, which leaves the JSON structure
                        // intact.
                        while ((s = in.readLine()) != null) {
                            content.append(s);
                        }

                        // conversion encoding type
                        result = new String(content.toString().getBytes(), "UTF-8");
                        interpretingData(result);
                    } finally {
                        in.close();
                    }
                }
            } finally {
                // Runs on every path once the connection is opened, including a non-200 response.
                conn.disconnect();
            }
        } catch (MalformedURLException e) {
            Log.i(TAG, "MalformedURLException", e);
        } catch (IOException e) {
            Log.i(TAG, "connect failed, maybe update url is incorrect", e);
        }
    }

    /**
     * parse the data obtained
     *
     * @param jsonData the value of information
     */
    private void interpretingData(String jsonData) {
        // Fields are assigned in order and getInt or getString throw on a missing key, so a
        // failure keeps the earlier assignments. Without changelog, for example, both version
        // codes and the name are updated, but changeLog and apkUrl keep their old values.
        try {
            JSONObject json = new JSONObject(jsonData);
            DownloadKey.minVersionCode = json.getInt("minVersionCode");
            DownloadKey.newVersionCode = json.getInt("newVersionCode");
            DownloadKey.newVersionName = json.getString("newVersionName");
            DownloadKey.changeLog = json.getString("changelog");
            DownloadKey.apkUrl = json.getString("apkUrl");
            Log.i(TAG, String.format("ChangeLog:%s, newVersion:%s, ApkDownloadUrl:%s",
                    DownloadKey.changeLog, DownloadKey.newVersionName, DownloadKey.apkUrl));
        } catch (JSONException e) {
            Log.i(TAG, "JSONException", e);
        }
    }
}
