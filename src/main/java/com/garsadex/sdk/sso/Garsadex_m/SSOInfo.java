package com.garsadex.sdk.sso.Garsadex_m;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The user's SSO info: the recorded login pages of each app, by package name
 * ({"apps": {package: [page, ..]}}).
 */
public class SSOInfo {
    public final HashMap<String, ArrayList<SSOItem>> Garsadex_b = new HashMap<>();

    public SSOInfo(JSONObject info) {
        JSONObject apps = info.optJSONObject("apps");
        if (apps == null) {
            return;
        }
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String app = it.next();
            JSONArray pages = apps.optJSONArray(app);
            ArrayList<SSOItem> items = new ArrayList<>();
            for (int i = 0; pages != null && i < pages.length(); i++) {
                items.add(new SSOItem(pages.optJSONObject(i)));
            }
            Garsadex_b.put(app, items);
        }
    }

    @Override
    public String toString() {
        return Garsadex_b.toString();
    }
}
