/*
 * Serves a stored report string to the report page through the bridge. The owner must call
 * setReportJsonStr before the page asks through getDiagnoseReport, because that call only returns
 * what is stored at the time.
 */
package com.garsadex.diagnose.model;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.jsapi.IReportJsApi;

import wendu.dsbridge.DWebView;

public class ReportWebModel implements IReportJsApi {
    private static final String TAG = "ReportWebModel";
    private static final String DIAGNOSE_REPORT_URL = "file:///android_asset/diagnose_web/report.html";
    private DWebView mDiagnoseWebview;
    private Activity mActivity;
    private String mReportJsonStr;

    public ReportWebModel(@NonNull Activity acx, @NonNull final DWebView webview) {
        Log.info(TAG,"ReportWebModel");
        mDiagnoseWebview = webview;
        mActivity = acx;
        // Registered with no namespace, so the page calls getDiagnoseReport by its bare name.
        mDiagnoseWebview.addJavascriptObject(this,null);
        // A fixed zoom stops system font scaling from changing the report layout.
        mDiagnoseWebview.getSettings().setTextZoom(100);
        mDiagnoseWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.info(TAG,"onPageFinished url:" + url);

            }
        });
    }

    public void setReportJsonStr(String jsonStr){
        mReportJsonStr = jsonStr;
    }

    public void loadDiagnoseReportHtml() {
        mDiagnoseWebview.loadUrl(DIAGNOSE_REPORT_URL);
    }

    @JavascriptInterface
    public String getDiagnoseReport(Object msg){
        Log.info(TAG,"getDiagnoseReport");
        // An empty or missing report is logged but still returned, so the page receives null or an
        // empty string.
        if (TextUtils.isEmpty(mReportJsonStr)) {
            Log.error2(TAG,"report data empty, json str:"+mReportJsonStr,"1.have you all init? 2.put empty report data.");
        }
        return mReportJsonStr;
    }
}
