package com.garsadex.diagnose.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Scanner;

/**
 * A diagnose page as the WebView would run it: Robolectric's WebView runs no JavaScript, so its
 * calls go to the JavaScript interface that DWebView registers, as DSBridge's page script sends them.
 */
class Page {
    private final WebView mWebView;

    Page(WebView webView) {
        mWebView = webView;
    }

    /** Checks that the page file (assets/diagnose_web/...) makes each of these calls. */
    static void assertCalls(Context context, String file, String... methods) throws Exception {
        InputStream in = context.getAssets().open("diagnose_web/" + file);
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        for (String method : methods) {
            assertTrue(file + " calls " + method, text.contains("dsBridge.call(\"" + method + "\""));
        }
    }

    /** The page's dsBridge.call(method, arg[, callback]); gives the {code, data} answer. */
    JSONObject call(String method, Object arg, String callback) throws Exception {
        Object bridge = shadowOf(mWebView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject args = new JSONObject().put("data", arg == null ? JSONObject.NULL : arg);
        if (callback != null) {
            args.put("_dscbstub", callback);
        }
        return new JSONObject((String) call.invoke(bridge, method, args.toString()));
    }

    String lastScript() {
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    /** Idles the main looper until the last script sent to the page holds the text. */
    String awaitScript(String text) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = lastScript();
            if (script != null && script.contains(text)) {
                return script;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script with " + text + ", last: " + lastScript());
    }

    /** The arguments of a page handler's call: window._handleMessageFromNative({method, data}). */
    static JSONArray handlerArgs(String script) throws Exception {
        JSONObject info = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        return new JSONArray(info.getString("data"));
    }

    /** The value a page callback gets: ...f({"data":value}.data)... */
    static Object callbackValue(String script) throws Exception {
        String json = script.substring(script.indexOf("f({") + 2, script.lastIndexOf(".data)"));
        return new JSONObject(json).get("data");
    }
}
