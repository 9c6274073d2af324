/*
 * Stand-in for the DSBridge library's WebView (wendu.dsbridge.DWebView), which no Java registry serves.
 * It speaks the protocol of the page-side dsbridge script (npm "dsbridge"):
 * - the page calls native methods through the JavaScript interface "_dsbridge":
 *   call("namespace.method", "{\"data\":arg,\"_dscbstub\":\"dscbN\"}") returns "{\"code\":0,\"data\":ret}";
 *   a method taking (Object, CompletionHandler) answers later through window.dscbN, which is deleted after the call;
 * - native calls a page handler with window._handleMessageFromNative({method, callbackId, data}),
 *   data being the JSON text of the argument array. Calls made before the page registered its
 *   handlers (the script then calls "_dsb.dsinit") wait until then.
 * Only the members the app calls are here: addJavascriptObject(Object, String) registers a
 * JavaScript object and callHandler(String, Object[]) calls a page handler.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String INNER_NAMESPACE = "_dsb";

    private final Map<String, Object> mJavascriptObjects = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // scripts for page handlers, held until the page is ready; null once it is
    private List<String> mPendingCalls = new ArrayList<>();
    private int mCallId;

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        mJavascriptObjects.put(INNER_NAMESPACE, new InnerApi());
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Registers the object's @JavascriptInterface methods under the namespace ("" or null for none).
     */
    public void addJavascriptObject(Object object, String namespace) {
        mJavascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls the page handler registered under the method name with the arguments.
     */
    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        try {
            info.put("method", method);
            info.put("callbackId", ++mCallId);
            info.put("data", new JSONArray(args == null ? new ArrayList<Object>() : Arrays.asList(args)).toString());
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + method, e);
            return;
        }
        String script = "window._handleMessageFromNative(" + info + ")";
        synchronized (this) {
            if (mPendingCalls != null) {
                mPendingCalls.add(script);
                return;
            }
        }
        evaluate(script);
    }

    private void evaluate(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    String call(String methodName, String argStr) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", -1);
            String namespace = "";
            String name = methodName.trim();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                namespace = name.substring(0, dot);
                name = name.substring(dot + 1);
            }
            Object target = mJavascriptObjects.get(namespace);
            Object arg = null;
            String callback = null;
            if (argStr != null && !argStr.isEmpty()) {
                JSONObject args = new JSONObject(argStr);
                arg = args.opt("data");
                if (arg == JSONObject.NULL) {
                    arg = null;
                }
                callback = args.optString("_dscbstub", null);
            }
            Method method = target == null ? null : findMethod(target.getClass(), name);
            if (method == null) {
                Log.e(TAG, "no JavaScript interface method " + methodName);
                return result.toString();
            }
            method.setAccessible(true);
            if (method.getParameterTypes().length == 2) {
                method.invoke(target, arg, new Completion(callback));
            } else {
                Object ret = method.invoke(target, arg);
                result.put("data", ret == null ? JSONObject.NULL : ret);
            }
            result.put("code", 0);
        } catch (Exception e) {
            Log.e(TAG, "call " + methodName, e);
        }
        return result.toString();
    }

    // an asynchronous method takes (Object, a), a synchronous one (Object); either must be annotated
    private static Method findMethod(Class<?> cls, String name) {
        Method method;
        try {
            method = cls.getMethod(name, Object.class, CompletionHandler.class);
        } catch (NoSuchMethodException e) {
            try {
                method = cls.getMethod(name, Object.class);
            } catch (NoSuchMethodException e1) {
                return null;
            }
        }
        return method.isAnnotationPresent(JavascriptInterface.class) ? method : null;
    }

    /** The object the page script reaches as window._dsbridge. */
    private class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return DWebView.this.call(methodName, argStr);
        }
    }

    /** Methods the page script itself calls. */
    private class InnerApi {
        @JavascriptInterface
        public void dsinit(Object arg) {
            List<String> pending;
            synchronized (DWebView.this) {
                pending = mPendingCalls;
                mPendingCalls = null;
            }
            if (pending != null) {
                for (String script : pending) {
                    evaluate(script);
                }
            }
        }

        /** What a page handler returned, sent after each call of callHandler(String, Object[]), which awaits none. */
        @JavascriptInterface
        public void returnValue(Object arg) {
        }
    }

    private class Completion implements CompletionHandler<Object> {
        private final String mCallback;

        Completion(String callback) {
            mCallback = callback;
        }

        @Override
        public void complete(Object retValue) {
            if (mCallback == null) {
                return;
            }
            JSONObject ret = new JSONObject();
            try {
                ret.put("data", retValue == null ? JSONObject.NULL : retValue);
            } catch (JSONException e) {
                Log.e(TAG, "complete " + mCallback, e);
                return;
            }
            String json = ret.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            evaluate("(function(){var f=window['" + mCallback + "'];delete window['" + mCallback + "'];"
                    + "if(f){f(" + json + ".data);}})()");
        }
    }
}
