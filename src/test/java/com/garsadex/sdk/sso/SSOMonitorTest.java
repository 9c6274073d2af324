package com.garsadex.sdk.sso;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebViewProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.web.SSOJavaScriptBridge;
import com.garsadex.sdk.sso.web.WebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * SSO as the SDK starts it: after alice goes online, the gateway stand-in's SSO info fills a
 * WebView's login page in, and its recording is polled, captured and ended.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOMonitorTest {
    private static final String PAGE = "http://oa.corp.example/login";

    /** A login page of the app. */
    public static class LoginPage extends Activity {
    }

    /** What the page's engine was given: the bridge objects and the WebViewClient. */
    static final Map<String, Object> ENGINE = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Stand-in for the system WebView package, which Robolectric lacks: its factory makes a
     * provider for each WebView, as the platform does, that keeps what it is given.
     */
    static final Object FACTORY = Proxy.newProxyInstance(SSOMonitorTest.class.getClassLoader(),
            new Class[]{WebViewFactoryProvider.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (!method.getName().equals("createWebView")) {
                        return null;
                    }
                    return Proxy.newProxyInstance(SSOMonitorTest.class.getClassLoader(),
                            new Class[]{WebViewProvider.class}, new InvocationHandler() {
                                public Object invoke(Object p, Method m, Object[] a) {
                                    if (m.getName().equals("addJavascriptInterface")) {
                                        ENGINE.put((String) a[1], a[0]);
                                    } else if (m.getName().equals("setWebViewClient")) {
                                        ENGINE.put("client", a[0]);
                                    }
                                    Class<?> r = m.getReturnType();
                                    return r == float.class ? (Object) 0f : r == boolean.class ? (Object) false
                                            : r == int.class ? (Object) 0 : null;
                                }
                            });
                }
            });

    private final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        if (provider.get(null) == null) {
            provider.set(null, FACTORY);
        }
        // A fresh start of the app: SSO's singletons outlive a test in this JVM.
        Field app = SSOInfoManager.class.getDeclaredField("mApp");
        app.setAccessible(true);
        if (app.get(SSOInfoManager.getInstance()) != null) {
            app.set(SSOInfoManager.getInstance(), null);
            Field inited = SSOMonitor.class.getDeclaredField("mInited");
            inited.setAccessible(true);
            inited.set(SSOMonitor.getInstance(), false);
            SSOMonitor.getInstance().switchRunMode(SSOMonitor.RUN_MODE_NONE);
        }
        ENGINE.clear();
        SdkTestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        if (SdkTestEnv.manager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SdkTestEnv.logout();
        }
    }

    @Test
    public void loginPageInWebViewIsFilledAfterLogin() throws Exception {
        SdkTestEnv.gateway.data.put("sso", map("alice", map("com.garsadex.ssl.miniconnect", Collections.singletonList(
                map("id", LoginPage.class.getName(), "controls", Arrays.asList(
                        map("type", "edittext", "web", true, "url", PAGE, "codeId", "user", "idType", 1, "value", "alice"),
                        map("type", "edittext", "web", true, "url", PAGE, "codeId", "pwd", "idType", 2, "value", "s3cret\"x"),
                        map("type", "button", "web", true, "url", PAGE, "codeId", "go", "idType", 1)))))));
        Activity activity = Robolectric.buildActivity(LoginPage.class).setup().get();
        WebView webView = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        activity.setContentView(webView);
        // What WebView's constructor does on a device: its provider comes from the factory.
        WebViewProvider engine = ((WebViewFactoryProvider) getProvider()).createWebView(webView, null);
        engine.init(null, false);
        SdkTestEnv.login();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SSOMonitor.getInstance().mRunMode == SSOMonitor.RUN_MODE_LOGIN;
            }
        });

        ((WebViewClient) ENGINE.get("client")).onPageFinished(webView, PAGE + "?from=portal");
        assertTrue(scripts.get(0).contains("window.garsadexSso=s"));
        assertEquals("window.garsadexSso&&garsadexSso.init([{\"codeId\":\"user\",\"idType\":1,\"custom\":false},"
                + "{\"codeId\":\"pwd\",\"idType\":2,\"custom\":false},{\"codeId\":\"go\",\"idType\":1,\"custom\":false}],\"init\");",
                scripts.get(scripts.size() - 1));
        // The page script's report of its elements, through the bridge the engine was given.
        SSOJavaScriptBridge bridge = (SSOJavaScriptBridge) ENGINE.get("garsadexSsoJs");
        String hierarchy = "{\"url\":\"" + PAGE + "?from=portal\",\"elements\":["
                + "{\"codeId\":\"user\",\"idType\":1,\"tag\":\"input\",\"type\":\"text\",\"rect\":[10,20,200,30]},"
                + "{\"codeId\":\"pwd\",\"idType\":2,\"tag\":\"input\",\"type\":\"password\",\"rect\":[10,60,200,30]},"
                + "{\"codeId\":\"go\",\"idType\":1,\"tag\":\"button\",\"type\":\"submit\",\"rect\":[10,100,80,30]}]}";
        scripts.clear();
        bridge.onHierarchyStart("init");
        bridge.onHierarchyNode("init", hierarchy.substring(0, 40));
        bridge.onHierarchyNode("init", hierarchy.substring(40));
        bridge.onHierarchyEnd("init");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return scripts.size() == 3;
            }
        });
        assertEquals(Arrays.asList(
                "window.garsadexSso&&garsadexSso.set(\"user\",1,\"alice\");",
                "window.garsadexSso&&garsadexSso.set(\"pwd\",2,\"s3cret\\\"x\");",
                "window.garsadexSso&&garsadexSso.act(\"go\",1,\"click\");"), scripts);

        // the app's own client still handles what its page's engine reports, a crashed renderer too
        engine.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return true;
            }
        });
        assertTrue(((WebViewClient) ENGINE.get("client")).onRenderProcessGone(webView, null));
    }

    @Test
    public void aLoginInADialogIsFilledAfterLogin() throws Exception {
        Activity activity = Robolectric.buildActivity(LoginPage.class).setup().get();
        Dialog dialog = new Dialog(activity);
        final EditText user = new EditText(activity);
        dialog.setContentView(user);
        dialog.show();
        // the field as a recording of the screen names it
        String name = new ViewHierarchy().listControls(activity.findViewById(android.R.id.content),
                new ArrayList<View>(Collections.singletonList(dialog.getWindow().getDecorView())),
                Collections.<WebPage>emptyList()).getJSONObject(0).getString("viewId");
        SdkTestEnv.gateway.data.put("sso", map("alice", map("com.garsadex.ssl.miniconnect", Collections.singletonList(
                map("id", LoginPage.class.getName(), "controls", Collections.singletonList(
                        map("type", "edittext", "viewId", name, "value", "alice")))))));
        SdkTestEnv.login();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "alice".equals(user.getText().toString());
            }
        });
    }

    @Test
    public void recordingIsPolledCapturedAndEnded() throws Exception {
        SdkTestEnv.gateway.data.put("ssoRecord", map("user", "alice", "randCode", "2468", "maxSize", 480, "captures", 1));
        Activity activity = Robolectric.buildActivity(LoginPage.class).setup().get();
        LinearLayout form = new LinearLayout(activity);
        EditText user = new EditText(activity);
        user.setHint("User name");
        form.addView(user);
        Button signIn = new Button(activity);
        signIn.setText("Sign in");
        form.addView(signIn);
        activity.setContentView(form);
        SdkTestEnv.login();

        await(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
                return end != null && end.isShowing() && Garsadex_f.Garsadex_c.F3.equals(shadowOf(end).getMessage().toString());
            }
        });
        // The one screen asked for: the page's text field and button, with its screenshot.
        assertTrue(SdkTestEnv.gateway.log().toString().matches(
                ".*SSO record: page " + LoginPage.class.getName().replace("$", "\\$") + ", 2 controls, [1-9][0-9]* image bytes.*"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static Object getProvider() throws Exception {
        Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        return provider.get(null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
