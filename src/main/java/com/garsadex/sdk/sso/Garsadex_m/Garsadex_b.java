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
public class Garsadex_b {
    public final HashMap<String, ArrayList<Garsadex_c>> Garsadex_b = new HashMap<>();

    public Garsadex_b(JSONObject info) {
        JSONObject apps = info.optJSONObject("apps");
        if (apps == null) {
            return;
        }
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String app = it.next();
            JSONArray pages = apps.optJSONArray(app);
            ArrayList<Garsadex_c> items = new ArrayList<>();
            for (int i = 0; pages != null && i < pages.length(); i++) {
                items.add(new Garsadex_c(pages.optJSONObject(i)));
            }
            Garsadex_b.put(app, items);
        }
    }

    @Override
    public String toString() {
        return Garsadex_b.toString();
    }
}
