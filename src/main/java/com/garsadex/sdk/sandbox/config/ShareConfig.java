package com.garsadex.sdk.sandbox.config;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The share restriction item: "whiteList" (packages always shared with), "activityRedirect",
 * "redirectActivity", "disallowActivity" and "noRedirectActivities" (classes never redirected).
 */
public class ShareConfig extends BaseConfig {
    private final List<String> whiteList = new ArrayList<String>();
    private final List<String> noRedirectActivities = new ArrayList<String>();
    private boolean activityRedirectEnabled;
    private String redirectActivityName;
    private String disAllowActivityName;
    private SaveUserActivityTokenCallback saveUserActivityTokenCallback;

    public interface SaveUserActivityTokenCallback {
        void onSaveUserActivityToken(Activity activity);
    }

    public ShareConfig(String name) {
        super(name);
    }

    @Override
    public synchronized void update(JSONObject json) {
        super.update(json);
        fill(whiteList, json == null ? null : json.optJSONArray("whiteList"));
        fill(noRedirectActivities, json == null ? null : json.optJSONArray("noRedirectActivities"));
        activityRedirectEnabled = json != null && json.optBoolean("activityRedirect");
        redirectActivityName = json == null ? null : json.optString("redirectActivity", null);
        disAllowActivityName = json == null ? null : json.optString("disallowActivity", null);
    }

    private static void fill(List<String> list, JSONArray array) {
        list.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
    }

    public synchronized Collection<String> getWhiteList() {
        return new ArrayList<String>(whiteList);
    }

    public synchronized boolean isActivityRedirectEnabled() {
        return activityRedirectEnabled;
    }

    public synchronized String getRedirectActivityName() {
        return redirectActivityName;
    }

    public synchronized String getDisAllowActivityName() {
        return disAllowActivityName;
    }

    public synchronized Collection<String> getNoRedirectActivities() {
        return new ArrayList<String>(noRedirectActivities);
    }

    public synchronized SaveUserActivityTokenCallback getSaveUserActivityTokenCallback() {
        return saveUserActivityTokenCallback;
    }
}
