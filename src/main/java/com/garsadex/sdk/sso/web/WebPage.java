package com.garsadex.sdk.sso.web;

import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A web page as its page script reported it ({"url", "elements": [..]}), with the WebView that
 * shows it, its zoom and, where the engine draws it apart, its snapshot.
 */
public class WebPage {
    /**
     * The page's URL.
     */
    public final String Garsadex_a;
    public final List<WebElement> elements = new ArrayList<>();
    public float scale;
    private WeakReference<WebView> viewRef = new WeakReference<>(null);
    private com.garsadex.sdk.sso.Garsadex_j.WebPageSnapshot capture;

    private WebPage(String url) {
        Garsadex_a = url;
    }

    /**
     * The page of a hierarchy report, or null when it can't be read.
     */
    public static WebPage parse(String hierarchy) {
        try {
            JSONObject json = new JSONObject(hierarchy);
            WebPage page = new WebPage(json.optString("url"));
            JSONArray list = json.optJSONArray("elements");
            for (int i = 0; list != null && i < list.length(); i++) {
                page.elements.add(new WebElement(list.getJSONObject(i)));
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWebViewRef(WeakReference<WebView> viewRef) {
        this.viewRef = viewRef;
    }

    public WebView getWebView() {
        return viewRef.get();
    }

    /**
     * The element with this code id and id type, else the one with this element id.
     */
    public WebElement findElement(String codeId, String idType, String id) {
        for (WebElement element : elements) {
            if (element.codeId.equals(codeId) && String.valueOf(element.idType).equals(idType)) {
                return element;
            }
        }
        for (WebElement element : elements) {
            if (!TextUtils.isEmpty(id) && id.equals(element.id)) {
                return element;
            }
        }
        return null;
    }

    public com.garsadex.sdk.sso.Garsadex_j.WebPageSnapshot getSnapshot() {
        return capture;
    }

    public void setSnapshot(com.garsadex.sdk.sso.Garsadex_j.WebPageSnapshot capture) {
        this.capture = capture;
    }

    @Override
    public String toString() {
        return Garsadex_a + " (" + elements.size() + " elements)";
    }
}
