/*
 * Extracts the host name from a URL string, returning an empty string for empty or unparseable
 * input.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class UrlUtils {
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = String.format(Locale.getDefault(), "%s%s", "http://", url);
        }

        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            // On a parse failure the error is logged and the empty host is returned.
            SandboxLog.debug("UrlUtils", "Get host from url fail.", e.toString());
        }
        return host;
    }
}
