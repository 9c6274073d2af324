package com.garsadex.sdk.sso;

import org.json.JSONObject;

/**
 * One control of a recorded login page, as the server gives it: its type (edittext, button,
 * checkbox, radiobutton, listview), where it is (a native view's id name, or a web element's code
 * id and id type on a page URL) and what to do with it. A custom control holds what the user typed
 * there last, kept under toString().
 */
public class SSOControl {
    public final String pageId;
    public final String type;
    public final boolean web;
    public final String viewId;
    public final String url;
    public final String codeId;
    public final int idType;
    final boolean custom;
    final boolean checked;
    final String action;
    final long delay;
    final String desc;
    private volatile String value;

    public SSOControl(String pageId, JSONObject json) {
        this.pageId = pageId;
        type = json.optString("type");
        web = json.optBoolean("web");
        viewId = json.optString("viewId");
        url = json.optString("url");
        codeId = json.optString("codeId");
        idType = json.optInt("idType", 1);
        custom = json.optBoolean("custom");
        checked = json.optBoolean("checked");
        action = json.optString("action");
        delay = json.optLong("delay");
        desc = json.optString("desc");
        value = json.optString("value");
    }

    /**
     * The user fills this control in; SSO remembers the value.
     */
    public boolean isCustom() {
        return custom;
    }

    public boolean isWebControl() {
        return web;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return desc + " (" + this + ")";
    }

    /**
     * Milliseconds to wait after acting on this control.
     */
    public long getDelay() {
        return delay;
    }

    /**
     * A web button's event, "click" when empty.
     */
    public String getAction() {
        return action;
    }

    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * The item to choose in a list.
     */
    public String getListItem() {
        return value;
    }

    @Override
    public String toString() {
        return web ? pageId + "|" + url + "|" + idType + ":" + codeId : pageId + "|" + viewId;
    }
}
