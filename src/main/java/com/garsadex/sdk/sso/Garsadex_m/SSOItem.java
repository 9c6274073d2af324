package com.garsadex.sdk.sso.Garsadex_m;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.garsadex.sdk.sso.SSOControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One recorded login page ({"id", "autoSubmit", "controls": [..]}) and the walk over its
 * controls: rewind() rewinds, getCurrentControl() is the current control, moveToNextControl() moves on.
 */
public class SSOItem {
    private final String id;
    private final boolean autoSubmit;
    public final ArrayList<SSOControl> controls = new ArrayList<>();
    private int cursor;
    private boolean started;
    private boolean finished;

    public SSOItem(JSONObject page) {
        id = page.optString("id");
        autoSubmit = page.optBoolean("autoSubmit", true);
        JSONArray list = page.optJSONArray("controls");
        for (int i = 0; list != null && i < list.length(); i++) {
            controls.add(new SSOControl(id, list.optJSONObject(i)));
        }
    }

    /**
     * A page's id: the activity's class, and the web page's URL when given.
     */
    public static String getPageId(Activity activity, String url) {
        String name = activity.getClass().getName();
        return TextUtils.isEmpty(url) ? name : name + "|" + url;
    }

    public String getId() {
        return id;
    }

    public synchronized void rewind() {
        cursor = 0;
    }

    public synchronized SSOControl getCurrentControl() {
        return cursor < controls.size() ? controls.get(cursor) : null;
    }

    public synchronized void moveToNextControl() {
        cursor++;
    }

    /**
     * Forgets a login done or under way.
     */
    public synchronized void resetLoginState() {
        started = false;
        finished = false;
    }

    /**
     * A login walk is under way and not finished.
     */
    public synchronized boolean isLoginInProgress() {
        return started && !finished;
    }

    public synchronized void markLoginStarted() {
        started = true;
        finished = false;
    }

    public synchronized void markLoginFinished() {
        finished = true;
    }

    /**
     * The page's button may be pressed for the user.
     */
    public boolean isAutoSubmit() {
        return autoSubmit;
    }

    /**
     * Every text field has a value to fill in.
     */
    public boolean hasAllEditTextValues() {
        for (SSOControl control : controls) {
            if ("edittext".equals(control.getType()) && TextUtils.isEmpty(control.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Some control is filled in by the user.
     */
    public boolean hasCustomControl() {
        for (SSOControl control : controls) {
            if (control.isCustom()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWebControl() {
        for (SSOControl control : controls) {
            if (control.isWebControl()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The web controls of this page on url, for the page script ([{"codeId", "idType", "custom"},
     * ..]), or null when it has none there.
     */
    public String getWebControlsJson(WebView webView, String url) {
        JSONArray list = new JSONArray();
        for (SSOControl control : controls) {
            if (control.isWebControl() && com.garsadex.sdk.sso.Garsadex_o.SSOUtils.isSamePage(control.url, url)) {
                try {
                    list.put(new JSONObject().put("codeId", control.codeId).put("idType", control.idType)
                            .put("custom", control.isCustom()));
                } catch (JSONException ignored) {
                    // the keys and values are never null
                }
            }
        }
        return list.length() == 0 ? null : list.toString();
    }
}
