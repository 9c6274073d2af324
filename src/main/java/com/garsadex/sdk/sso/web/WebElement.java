package com.garsadex.sdk.sso.web;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An element of a web page, as the page script describes it: how to find it again (code id and
 * id type: 1 id, 2 name, 3 XPath), its tag, input type and place on the page (CSS pixels).
 */
public class WebElement {
    public final String codeId;
    public final int idType;
    public final String id;
    /**
     * Its name.
     */
    public final String Garsadex_h;
    final String tag;
    final String inputType;
    public final Rect rect;
    /**
     * The event a click sends ("click" unless the control names another).
     */
    public String Garsadex_o;

    WebElement(JSONObject json) {
        codeId = json.optString("codeId");
        idType = json.optInt("idType");
        id = json.optString("id");
        Garsadex_h = json.optString("name");
        tag = json.optString("tag");
        inputType = json.optString("type");
        JSONArray r = json.optJSONArray("rect");
        rect = r == null ? new Rect() : new Rect(r.optInt(0), r.optInt(1), r.optInt(0) + r.optInt(2), r.optInt(1) + r.optInt(3));
    }

    /**
     * The control type SSO uses for it: edittext, button, checkbox, radiobutton or listview.
     */
    public String getControlType() {
        if ("select".equals(tag)) {
            return "listview";
        } else if ("textarea".equals(tag)) {
            return "edittext";
        } else if ("button".equals(tag) || "a".equals(tag)) {
            return "button";
        } else if ("checkbox".equals(inputType)) {
            return "checkbox";
        } else if ("radio".equals(inputType)) {
            return "radiobutton";
        } else if ("submit".equals(inputType) || "button".equals(inputType) || "image".equals(inputType)
                || "reset".equals(inputType)) {
            return "button";
        }
        return "edittext";
    }

    /**
     * Puts its code id and id type into the one-element arrays; false when it has no code id.
     */
    public boolean getIdAndIdType(String[] codeIdRet, int[] codeIdTypeRet) {
        if (codeId.isEmpty()) {
            return false;
        }
        codeIdRet[0] = codeId;
        codeIdTypeRet[0] = idType;
        return true;
    }

    @Override
    public String toString() {
        return tag + "[" + idType + ":" + codeId + "]";
    }
}
