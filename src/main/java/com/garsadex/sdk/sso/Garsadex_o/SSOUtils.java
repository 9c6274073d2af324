package com.garsadex.sdk.sso.Garsadex_o;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * SSO's helpers for views, page URLs and web controls.
 */
public class SSOUtils {
    /**
     * Runs r on the main thread (at once when already there), where views are used.
     */
    public static boolean runOnMainThread(View view, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return true;
        }
        return new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The activity the view is shown in, or null.
     */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * value as a JavaScript string literal.
     */
    public static String toJsString(String value) {
        return JSONObject.quote(value == null ? "" : value);
    }

    /**
     * Whether two URLs name the same page.
     */
    public static boolean isSamePage(String url, String other) {
        return TextUtils.equals(getPageUrl(url), getPageUrl(other));
    }

    /**
     * The page of a URL: without its query and fragment.
     */
    public static String getPageUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * The custom control of items that is element on the page url, or null.
     */
    public static com.garsadex.sdk.sso.SSOControl findCustomControl(ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> items,
            com.garsadex.sdk.sso.web.WebElement element, String url) {
        for (com.garsadex.sdk.sso.Garsadex_m.SSOItem item : items) {
            for (com.garsadex.sdk.sso.SSOControl control : item.controls) {
                if (control.isWebControl() && control.isCustom() && isSamePage(control.url, url)
                        && control.codeId.equals(element.codeId) && control.idType == element.idType) {
                    return control;
                }
            }
        }
        return null;
    }
}
