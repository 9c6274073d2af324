/*
 * Links the diagnosis page and the native side in both directions. The page calls the bridge
 * methods here to fetch a JSON config, start or cancel diagnosis, request a VPN reconnect, or open
 * the feedback and report screens. Diagnosis progress from DiagnoseManager is pushed back by
 * calling page handlers of the same names. getDiagnoseConfig must run before start, because start
 * sends whatever config that call last stored. Reconnect requests go to a ReconnectHandler, which
 * completes them when a connected status arrives or a timeout expires.
 */
package com.garsadex.diagnose.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.diagnose.activity.DiagnoseReportActivity;
import com.garsadex.diagnose.jsapi.IDiagnoseJsApi;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.l3vpn.service.IVpnStatusChangedListener;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.CompletionHandler;

public class DiagnoseWebModel implements DiagnoseManager.DiagnoseResultCallback,IDiagnoseJsApi, IVpnStatusChangedListener {
    private static final String TAG = "DiagnoseWebModel";
    private static final String DIAGNOSE_DIAGNOSE_URL = "file:///android_asset/diagnose_web/diagnose.html";
    private DWebView mDiagnoseWebview;
    /**
     * Holds the config last returned to the page. It stays empty until getDiagnoseConfig has been
     * called.
     */
    private String mDiagnoseConfig = "";
    private Handler mHandler;
    private Activity mActivity;
    private DiagnoseManager mManager;

    public DiagnoseWebModel(@NonNull Activity acx, @NonNull final DWebView webview) {
        Log.info(TAG,"DiagnoseWebModel created");
        mDiagnoseWebview = webview;
        mActivity = acx;
        mManager = DiagnoseManager.getInstance();
        // Registers this object with no namespace, so the page calls its bridge methods by their
        // bare names.
        mDiagnoseWebview.addJavascriptObject(this,null);
        // A fixed text zoom keeps the page layout independent of the system font scale.
        mDiagnoseWebview.getSettings().setTextZoom(100);
        mDiagnoseWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.info(TAG,"onPageFinished url:" + url);
            }
        });
        // Remote web debugging is turned on only for debuggable builds. The setting is static and
        // applies to every web view in the process.
        if (Build.VERSION.SDK_INT >= 19
                && (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Bridge calls arrive on a background thread, so the handler moves reconnect work onto the
        // main looper.
        mHandler = new ReconnectHandler(new WeakReference<>(this));
    }

    public void loadDiagnoseHtml() {
        mDiagnoseWebview.loadUrl(DIAGNOSE_DIAGNOSE_URL);
    }

    @Override
    public void onDiagnoseStart(String msg) {
        Log.info(TAG,"onDiagnoseStart:" + msg);
        // callHandler invokes the JavaScript function of that name registered by the page and
        // passes the array as its arguments.
        mDiagnoseWebview.callHandler("onDiagnoseStart",new Object[]{msg});
    }

    @Override
    public void onDiagnoseModuleResult(String module,String msg) {
        Log.info(TAG,"onDiagnoseModuleResult:" + module + " result:" + msg);
        mDiagnoseWebview.callHandler("onDiagnoseModuleResult",new Object[]{module,msg});
    }

    @Override
    public void onDiagnoseFinished(String msg) {
        Log.info(TAG,"onDiagnoseFinished:" + msg);
        mDiagnoseWebview.callHandler("onDiagnoseFinished",new Object[]{msg});
    }

    @Override
    public void onVpnStatusChanged(VpnStatus status, int errcode) {
        Log.info(TAG, "onVpnStatusChanged:" + status + " errcode:" + errcode);
        if (status == VpnStatus.VPN_STATUS_CONNECTED) {
            // This is sent on every connected status, not only during a reconnect. The handler
            // ignores it when no request is waiting.
            mHandler.sendEmptyMessage(ReconnectHandler.MSG_RECONNECT_VPN_SUCCESS);
        }
    }

    @Override
    public void onPermissionRevoke() {
        Log.info(TAG,"onPermissionRevoke");
    }

    @JavascriptInterface
    public void cancel(Object msg) {
        Log.info(TAG,"cancel");
        mManager.cancel();
    }

    @JavascriptInterface
    public int reconnectVpn(Object msg, CompletionHandler<Integer> completionHandler){
        Log.info(TAG,"reconnectVpn");
        Message message = mHandler.obtainMessage();
        message.what = ReconnectHandler.MSG_TRY_RECONNECT_VPN;
        message.obj = completionHandler;
        mHandler.sendMessage(message);
        // The immediate return value carries no result. The VPN status code arrives later through
        // completionHandler.
        return 0;
    }

    private String generateDiagnoseConfig(){
        JSONObject config = new JSONObject();
        String vpnAddress = mManager.getAddress();
        // Falls back to the address saved in the config preferences. If that is also absent,
        // vpnAddress stays null.
        if (vpnAddress == null) {
            SharedPreferences prefs = mActivity.getSharedPreferences("config",
                    Context.MODE_PRIVATE);
            vpnAddress = prefs.getString("mVpnAddress", vpnAddress);
        }
        final String language = mActivity.getResources().getConfiguration().locale.getLanguage();
        // Worked example: with an empty address, mode becomes 0x07 & ~0x04 = 0x03. If the VPN
        // service is also running, 0x08 and 0x10 are added, giving 0x1B (27).
        int mode = 0x07;

        Log.info(TAG,"generateDiagnoseConfig mVpnAddress = " + vpnAddress+ " language="+language);

        // without a usable address (or on an SDP server) the address check bit is dropped
        if (TextUtils.isEmpty(vpnAddress) || HybridAuthManager.getInstance().isSDPServer()) {
            mode &= (~0x04);
        }

        if (VpnServiceManager.getInstance().checkServiceRunning()) {
            mode |= 0x08;
            mode |= 0x10;
        }

        try {
            config.put("lang",language);
            config.put("diagnose_mode",mode);
            // org.json removes the key when the value is null, so input_url is left out when no
            // address was found.
            config.put("input_url",vpnAddress);
        } catch (JSONException e) {
            Log.error2(TAG,"create json config failed.","data invalid,lang:" + language + " mode:" + mode + " inputUrl:" + vpnAddress,e);
        }
        return config.toString();
    }

    @JavascriptInterface
    public void getDiagnoseConfig(Object msg, CompletionHandler<String> completionHandler) {
        Log.info(TAG,"getDiagnoseConfig");
        mDiagnoseConfig = generateDiagnoseConfig();
        completionHandler.complete(mDiagnoseConfig);
    }

    @JavascriptInterface
    public void gotoBugReport(Object msg) {
        Log.info(TAG,"gotoBugReport:" + msg);
        Intent intent = new Intent(mActivity, FeedBackActivity.class);
        // Concatenation turns a null message into the text "null" instead of leaving the extra
        // absent.
        intent.putExtra("tips", "" + msg);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void gotoDiagnoseReport(Object msg){
        Log.info(TAG,"gotoDiagnoseReport:" + msg);
        Intent intent = new Intent(mActivity,DiagnoseReportActivity.class);
        // The report extra is added only for non-empty messages, and the report activity then
        // shows an empty report.
        if (msg != null && !TextUtils.isEmpty(msg.toString())) {
            intent.putExtra(DiagnoseReportActivity.KEY_REPORT_DATA,""+msg);
        }
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public int start(Object msg) {
        Log.info(TAG,"start config:" + mDiagnoseConfig);
        // Returns 0 when the manager accepts the stored config with this model as the result
        // callback, and 1 otherwise.
        if (mManager.startDiagnose(mDiagnoseConfig,this)) {
            Log.info(TAG,"start succ");
            return 0;
        }
        return 1;
    }
}
