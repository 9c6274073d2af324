/*
 * Declares the single bridge call the report page uses to fetch the report data synchronously.
 */
package com.garsadex.diagnose.jsapi;

import android.webkit.JavascriptInterface;

public interface IReportJsApi {
    @JavascriptInterface
    String getDiagnoseReport(Object msg);
}
