package com.garsadex.sdk.sso.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsadex.sdk.sso.SSOInfoManager;
import com.garsadex.sdk.sso.SSOMonitor;
import com.garsadex.sdk.sso.adapter.ISsoDataProvider;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * WebViewSSO接管管理器，单例模式
 */

@TargetApi(Build.VERSION_CODES.KITKAT)
public class WebViewSSOMonitor {
    private static final String TAG = "SSO-WebViewSSOMonitor";
    private final WebControlPerformer webViewHook;
    private final boolean webViewSsoEnabled;
    private final AtomicInteger ssoState = new AtomicInteger(0);
    private final Hashtable<String, com.garsadex.sdk.sso.Garsadex_m.SSOItem> ssoInfoMap = new Hashtable<>();
    private final WeakHashMap<WebView, WebViewCache> cacheMap = new WeakHashMap<>(2);
    private ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> ssoInfoList;
    private boolean hookInstalled = false;

    static ExecutorService executor;

    private WebViewSSOMonitor() {
        ISsoDataProvider dataProvider = SSOInfoManager.getInstance().getDataProvider();
        if (dataProvider == null) {
            SFLogN.warn2(TAG, "WebViewSSOMonitor called failed", "dataProvider is null");
            webViewSsoEnabled = false;
            webViewHook = null;
            return;
        }
        webViewSsoEnabled = dataProvider.webViewSsoEnabled();
        SFLogN.info(TAG, "mWebViewSsoEnabled: " + webViewSsoEnabled);
        if (webViewSsoEnabled) {
            webViewHook = new WebControlPerformer(this);
        } else {
            webViewHook = null;
        }
    }

    private static class InstanceHolder {
        static final WebViewSSOMonitor INSTANCE = new WebViewSSOMonitor();
    }

    public static WebViewSSOMonitor getInstance() {
        return WebViewSSOMonitor.InstanceHolder.INSTANCE;
    }

    public com.garsadex.sdk.sso.ControlPerformer getWebViewHook() {
        return webViewHook;
    }

    final synchronized WebViewCache getCache(WebView webView) {
        return cacheMap.get(webView);
    }

    private synchronized void putCache(WebView webView, WebViewCache info) {
        if (webView == null || info == null) {
            return;
        }
        cacheMap.put(webView, info);
    }

    private synchronized void removeCache(WebView webView) {
        if (webView == null) {
            return;
        }
        cacheMap.remove(webView);
    }

    private boolean hookWebViewProvider() {
        Object originalProvider = getWebViewProvider();
        if (originalProvider != null) {
            try {
                Class factoryClass = Class.forName("android.webkit.WebViewFactory");
                Field instanceField = factoryClass.getDeclaredField("sProviderInstance");
                instanceField.setAccessible(true);
                Object targetProvider = instanceField.get(null);
                Class[] interfaces = new Class[]{Class.forName("android.webkit.WebViewFactoryProvider")};
                ProviderInvocationHandler handler = new ProviderInvocationHandler(targetProvider, this);
                Object dynamicTarget = Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, handler);
                instanceField.set(null, dynamicTarget);
                SFLogN.info(TAG, "hooked WebViewFactoryProvider is :" + originalProvider);
                return true;
            } catch (Exception e) {
                SFLogN.error(TAG, "ensureProviderCreated failed!!", e);
            }
        }
        return false;
    }

    /**
     * 安装WebView Hook
     *
     * @return 是否安装成功
     */

    public synchronized boolean installWebViewHook() {
        if (!webViewSsoEnabled) {
            SFLogN.warn2(TAG, "installWebViewHook call, can not install webview hook.",
                    "webview sso enable is false.");
            return false;
        }
        if (hookInstalled) {
            SFLogN.warn2(TAG, "installWebViewHook call, can not reinstall webview hook.", "webview hook complete.");
            return true;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        SFLogN.info(TAG, "skd version:" + sdkVersion);
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            hookInstalled = hookWebViewProvider();
        } else {
            hookInstalled = false;
            SFLogN.error(TAG, "not support WebView SSO before KITKAT:" + Build.VERSION_CODES.KITKAT);
        }
        if (hookInstalled) {
            SFLogN.info(TAG, "installWebViewHook success!!");
        }
        return hookInstalled;
    }

    public boolean isWebViewSsoEnabled() {
        return webViewSsoEnabled;
    }

    public WebPage getCurrentPage(WebView webView) {
        WebViewCache cache = getCache(webView);
        if (cache != null) {
            return cache.getPageInfo();
        }
        return null;
    }

    public ArrayList<WebPage> getCurrentPages(ArrayList<WebView> webViewList) {
        ArrayList<WebPage> ret = new ArrayList<>();
        if (webViewList == null || webViewList.size() == 0) {
            return ret;
        }
        for (WebView webView : webViewList) {
            WebPage currentPage = getCurrentPage(webView);
            if (currentPage == null) {
                continue;
            }
            ret.add(currentPage);
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean runScript(final WebView webView, final String jsScript, final ValueCallback<String> callback) {
        return com.garsadex.sdk.sso.Garsadex_o.SSOUtils.runOnMainThread(webView, new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(PageScripts.sendElementsScript(jsScript), callback);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean clickWebElement(final WebView webView, final WebElement webElement) {
        SFLogN.info(TAG, "clickWebElement s for:" + webElement);
        webView.requestFocus();
        return com.garsadex.sdk.sso.Garsadex_o.SSOUtils.runOnMainThread(webView, new Runnable() {
            @Override
            public void run() {
                String[] codeIdRet = new String[]{null};
                int[] codeIdTypeRet = new int[]{0};
                if (!webElement.getIdAndIdType(codeIdRet, codeIdTypeRet)) {
                    SFLogN.error(TAG, "getIdAndIdType failed: " + webElement);
                    return;
                }
                String codeId = codeIdRet[0];
                int codeIdType = codeIdTypeRet[0];
                webView.evaluateJavascript(PageScripts.actionScript(codeId, codeIdType, webElement.Garsadex_o),
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                onClickResult(value);
                            }

                            public void onClickResult(String result) {
                                SFLogN.info(TAG, "clickWebElement over for:" + webElement + " result:" + result);
                            }
                        }
                );
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean selectElement(final WebView webView, final WebElement webElement, final boolean select) {
        SFLogN.info(TAG, "selectWebElement s for:" + webElement + " select:" + select);
        webView.requestFocus();
        return com.garsadex.sdk.sso.Garsadex_o.SSOUtils.runOnMainThread(webView, new Runnable() {
            @Override
            public void run() {
                String[] codeIdRet = new String[]{null};
                int[] codeIdTypeRet = new int[]{0};
                if (!webElement.getIdAndIdType(codeIdRet, codeIdTypeRet)) {
                    SFLogN.error(TAG, "getIdAndIdType failed: " + webElement);
                    return;
                }
                String codeId = codeIdRet[0];
                int codeIdType = codeIdTypeRet[0];
                webView.evaluateJavascript(PageScripts.checkScript(codeId, codeIdType, select),
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                onSelectResult(value);
                            }

                            public void onSelectResult(String result) {
                                SFLogN.info(TAG, "selectWebElement over for:" + webElement + " result:" + result);
                            }
                        }
                );
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean setElementValue(final WebView webView, final WebElement webElement, final String value) {
        SFLogN.info(TAG, "setWebElementValue s for:" + webElement);
        webView.requestFocus();
        return com.garsadex.sdk.sso.Garsadex_o.SSOUtils.runOnMainThread(webView, new Runnable() {
            @Override
            public void run() {
                String[] codeIdRet = new String[]{null};
                int[] codeIdTypeRet = new int[]{0};
                if (!webElement.getIdAndIdType(codeIdRet, codeIdTypeRet)) {
                    SFLogN.error(TAG, "getIdAndIdType failed: " + webElement);
                    return;
                }
                String codeId = codeIdRet[0];
                int codeIdType = codeIdTypeRet[0];
                String jsValue = value;
                webView.evaluateJavascript(PageScripts.setValueScript(codeId, codeIdType, jsValue),
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                onSetValueResult(value);
                            }

                            public void onSetValueResult(String result) {
                                SFLogN.info(TAG, "setWebElementValue over for:" + webElement + " result:" + result);
                            }
                        }
                );
            }
        });
    }

    public boolean handleControl(com.garsadex.sdk.sso.SSOControl ssoControl, WebView webView, WebElement webElement) {
        boolean handInControl = false;
        if (ssoControl == null || webView == null || webElement == null) {
            return false;
        }
        String ctrlType = webElement.getControlType();
        if (TextUtils.isEmpty(ctrlType)) {
            SFLogN.error(TAG, "web control type is empty!");
            return false;
        }
        if (ctrlType.equals("button")) {
            String action = ssoControl.getAction();
            webElement.Garsadex_o = TextUtils.isEmpty(action) ? "click" : action;
            handInControl = clickWebElement(webView, webElement);
        } else if (ctrlType.equals("edittext")) {
            handInControl = setElementValue(webView, webElement,
                    com.garsadex.sdk.sso.Garsadex_o.SSOUtils.toJsString(ssoControl.getValue()));
        } else if (ctrlType.equals("checkbox")) {
            handInControl = selectElement(webView, webElement, ssoControl.isChecked());
        } else if (ctrlType.equals("radiobutton")) {
            handInControl = selectElement(webView, webElement, ssoControl.isChecked());
        } else if (ctrlType.equals("listview")) {
            handInControl = setElementValue(webView, webElement,
                    com.garsadex.sdk.sso.Garsadex_o.SSOUtils.toJsString(ssoControl.getListItem()));
        } else {
            SFLogN.error(TAG, "unknown control type:" + ctrlType);
        }
        return handInControl;
    }

    public void setSsoState(int newState, ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> newInfoList) {
        ssoState.set(newState);
        ssoInfoList = newInfoList;
        List<WebViewCache> caches;
        synchronized (this) {
            caches = new ArrayList<>(cacheMap.values());
        }
        if (newState == 2) {
            SSOPageResult enabledResult = new SSOPageResult(true, false, null);
            for (WebViewCache cache : caches) {
                cache.updateSsoResult(enabledResult);
            }
        } else {
            ssoInfoMap.clear();
            if (newInfoList != null) {
                for (com.garsadex.sdk.sso.Garsadex_m.SSOItem index : newInfoList) {
                    if (!TextUtils.isEmpty(index.getId())) {
                        ssoInfoMap.put(index.getId(), index);
                    }
                }
            }
            for (WebViewCache cache : caches) {
                WebView webView = cache.getView();
                if (webView == null) {
                    continue;
                }
                String keyCode = cache.getPageKey();
                if (keyCode == null) {
                    continue;
                }
                String pageUrl = com.garsadex.sdk.sso.Garsadex_o.SSOUtils.getPageUrl(cache.getUrl());
                com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoInfo = ssoInfoMap.get(keyCode);
                String ssoControls = null;
                if (ssoInfo != null) {
                    ssoControls = ssoInfo.getWebControlsJson(webView, pageUrl);
                }
                SFLogN.info(TAG, "ssoControls=" + ssoControls);
                if (TextUtils.isEmpty(ssoControls)) {
                    cache.updateSsoResult(SSOPageResult.Garsadex_a);
                } else {
                    cache.updateSsoResult(new SSOPageResult(true, true, ssoControls));
                }
            }
        }

    }

    final void onHtmlHierarchyChange(WebView webView) {
        SFLogN.debug(TAG, "onHtmlHierarchyChange...webView:" + webView);
        WebViewCache webViewCache = getCache(webView);
        if (webViewCache != null) {
            webViewCache.clearPageInfo();
        }
    }

    final void onPageStarted(WebView webView, String url) {
        SFLogN.debug(TAG, "onPageStarted...webView:" + webView + " url:" + url);
        WebViewCache webViewCache = getCache(webView);
        if (webViewCache == null) {
            return;
        }
        WebPage pageInfo = webViewCache.getPageInfo();
        if (pageInfo == null) {
            return;
        }
        if (!com.garsadex.sdk.sso.Garsadex_o.SSOUtils.isSamePage(url, pageInfo.Garsadex_a)) {
            com.garsadex.sdk.sso.CustomValueStore customStore = com.garsadex.sdk.sso.CustomValueStore.getInstance();
            if (customStore.hasPending()) {
                SFLogN.info(TAG, "page change save custom value!!");
                customStore.commitPending();
                customStore.save();
            }
        }
        webViewCache.startPage(url);
    }

    final void onHtmlHierarchy(final WebView webView, final String hierarchy, final float scale, final boolean isInit) {
        SFLogN.debug(TAG, "onHtmlHierarchy...webView:" + webView);
        final WebViewCache webViewCache = getCache(webView);
        if (webViewCache == null) {
            return;
        }
        webViewCache.parseHierarchy(hierarchy, scale);
        final SSOMonitor ssoMonitor = SSOMonitor.getInstance();
        ssoMonitor.runOnHandler(new Runnable() {
            @Override
            public void run() {
                ssoMonitor.onWebContentChanged(webViewCache.getUrl(), isInit
                        ? com.garsadex.sdk.sso.Garsadex_j.PageChangeType.OTHER
                        : com.garsadex.sdk.sso.Garsadex_j.PageChangeType.HIERARCHY);
            }
        });
    }

    final void onCustomData(final WebView webView, final String codeId, final String idType,
                            final String id, final String tag, final String type, final String value) {
        SFLogN.debug(TAG, "custom...codeId:" + codeId + " id:" + id + " tag:" + tag);
        if (value == null) {
            SFLogN.info(TAG, "value is null no need update custom data!");
            return;
        }
        if (ssoInfoList == null || ssoInfoList.isEmpty()) {
            SFLogN.info(TAG, "sso info is empty,no need recode user data");
            return;
        }

        WebViewCache webViewCache = getCache(webView);
        if (webViewCache == null) {
            SFLogN.warn(TAG, "webView is not inject.could not recode! webView=" + webView);
            return;
        }
        WebPage currentPage = webViewCache.getPageInfo();
        if (currentPage == null) {
            SFLogN.warn(TAG, "cache invalid,no need recode");
            return;
        }
        WebElement webElement = currentPage.findElement(codeId, idType, id);
        if (webElement == null) {
            SFLogN.info(TAG, "coded Web Element not found!no need recode");
            return;
        }
        com.garsadex.sdk.sso.SSOControl ctrlCustom = com.garsadex.sdk.sso.Garsadex_o.SSOUtils.findCustomControl(ssoInfoList,
                webElement, currentPage.Garsadex_a);
        if (ctrlCustom == null) {
            SFLogN.warn(TAG, "custom control not found!no need recode.currentPage:" + currentPage +
                    ",webElement=" + webElement);
            return;
        }
        String key = ctrlCustom.toString();
        if (!value.equals(com.garsadex.sdk.sso.CustomValueStore.getInstance().get(key))) {
            SFLogN.info(TAG, "update custom--->" + key);
            ctrlCustom.setValue(value);
            com.garsadex.sdk.sso.CustomValueStore.getInstance().putPending(key, value);
        } else {
            SFLogN.info(TAG, "custom data has cached!no need update --->" + key);
        }
    }

    private void onScaleChanged(WebView webView, float oldScale, float newScale) {
        SFLogN.debug(TAG, "onScaleChanged...webView:" + webView + " oldScale:" + oldScale + " newScale:" + newScale);
        WebViewCache webViewCache = getCache(webView);
        if (webViewCache == null) {
            return;
        }
        webViewCache.onScaleChanged(oldScale, newScale);
    }

    private SSOPageResult resolveSsoControls(WebView webView, String url) {
        if (webView == null) {
            return SSOPageResult.Garsadex_a;
        }
        switch (ssoState.get()) {
            case 1:
                break;
            case 2:
                return new SSOPageResult(true, false, null);

            default:
                return SSOPageResult.Garsadex_a;
        }
        Activity activity = com.garsadex.sdk.sso.Garsadex_o.SSOUtils.findActivity(webView);
        if (activity == null) {
            SFLogN.error(TAG, "getActivityOfView failed, webView=" + webView);
            return SSOPageResult.Garsadex_a;
        }
        com.garsadex.sdk.sso.Garsadex_m.SSOItem ssoInfo = ssoInfoMap.get(
                com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity, null));
        if (ssoInfo == null) {
            return SSOPageResult.Garsadex_a;
        }
        String ssoControls = ssoInfo.getWebControlsJson(webView, url);
        SFLogN.info(TAG, "WebView=" + webView + ", url=" + url + ", ssoControls=" + ssoControls);
        if (TextUtils.isEmpty(ssoControls)) {
            return SSOPageResult.Garsadex_a;
        }
        return new SSOPageResult(true, true, ssoControls);
    }

    private Object getWebViewProvider() {
        Object targetProvider = null;
        try {
            Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            Method getProviderMethod = factoryClass.getDeclaredMethod("getProvider",
                    com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.Garsadex_a);
            getProviderMethod.setAccessible(true);
            targetProvider = getProviderMethod.invoke(null);
            SFLogN.debug(TAG, "WebViewFactoryProvider is :" + targetProvider);
        } catch (Exception e) {
            SFLogN.error(TAG, "ensureProviderCreated failed!!", e);
        }
        return targetProvider;
    }

    static class WebViewCache {
        private final WeakReference<WebView> viewRef;
        private final AtomicBoolean pageLoaded = new AtomicBoolean(false);
        private WebPage pageInfo;
        private String url;
        private SSOPageResult ssoResult = SSOPageResult.Garsadex_a;

        WebViewCache(WebView webView) {
            viewRef = new WeakReference<>(webView);
            pageInfo = null;
        }

        WebPage getPageInfo() {
            return pageInfo;
        }

        String getUrl() {
            return url;
        }

        WebView getView() {
            return viewRef.get();
        }

        void clearPageInfo() {
            pageInfo = null;
        }

        final SSOPageResult injectJavaScript(final String url) {
            return ssoResult = WebViewSSOMonitor.getInstance().resolveSsoControls(viewRef.get(), url);
        }


        String getPageKey() {
            WebView webView = viewRef.get();
            if (webView == null) {
                return null;
            }
            Activity activity = com.garsadex.sdk.sso.Garsadex_o.SSOUtils.findActivity(webView);
            if (activity == null) {
                return null;
            }
            return com.garsadex.sdk.sso.Garsadex_m.SSOItem.getPageId(activity, null);
        }

        public void startPage(String url) {
            this.url = url;
            pageInfo = null;
            pageLoaded.set(false);
        }

        public void finishPage(String url) {
            this.url = url;
            pageInfo = null;
            pageLoaded.set(true);
        }

        void onScaleChanged(float oldScale, float newScale) {
            if (pageInfo != null) {
                pageInfo.setScale(newScale);
            }
        }

        void parseHierarchy(String hierarchy, float scale) {
            pageInfo = WebPage.parse(hierarchy);
            if (pageInfo == null) {
                // 未能识别的页面
                SFLogN.warn(TAG, "parse html hierarchy failed!");
                return;
            }
            pageInfo.setScale(scale);
            pageInfo.setWebViewRef(viewRef);
            SFLogN.info(TAG, "update html hierarchy cache");
        }

        public void updateSsoResult(SSOPageResult newResult) {
            if (!pageLoaded.get()) {
                SFLogN.warn(TAG, "Page not load finished");
                return;
            }
            SSOPageResult oldResult = ssoResult;
            ssoResult = newResult;
            applyResult(oldResult, newResult);
        }

        void applyResult(SSOPageResult oldResult, SSOPageResult newResult) {
            WebView webView = viewRef.get();
            if (webView == null) {
                SFLogN.warn(TAG, "WebView has been gc");
                return;
            }
            if (newResult.Garsadex_b) {
                if (!oldResult.Garsadex_b) {  // 从没启用变为启用
                    webView.evaluateJavascript(PageScripts.installScript(), null);
                }
            } else {
                if (!oldResult.Garsadex_b) {  // 从没启用变为禁用
                    return;
                }
            }

            if (newResult.Garsadex_c) {
                if (!oldResult.Garsadex_c) {  // 未启用变为启用
                    webView.evaluateJavascript(PageScripts.startLoginScript(), null);
                }
            } else {
                if (oldResult.Garsadex_c) {  // 从已启用变为未启用
                    webView.evaluateJavascript(PageScripts.stopLoginScript(), null);
                }
            }

            if (!TextUtils.isEmpty(newResult.Garsadex_d)) {
                webView.evaluateJavascript(PageScripts.initScript(newResult.Garsadex_d, "init"), null);
            }
        }
    }

    static class ProviderInvocationHandler implements InvocationHandler {
        private final WebViewSSOMonitor monitor;
        private Object provider;

        ProviderInvocationHandler(Object invokee, WebViewSSOMonitor webViewSSOMonitor) {
            provider = invokee;
            monitor = webViewSSOMonitor;
        }

        private Object proxyWebViewProvider(Object oldProvider, WebView webView) {
            try {
                Class[] interfaces = new Class[]{Class.forName("android.webkit.WebViewProvider")};
                ProviderProxyHandler handler = new ProviderProxyHandler(oldProvider, webView, monitor);
                handler.setHooked(true);
                Object targetProvider = Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, handler);
                monitor.putCache(webView, new WebViewCache(webView));
                return targetProvider;
            } catch (Exception e) {
                SFLogN.warn(TAG, "proxyWebViewProvider failed!!", e);
                return null;
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            SFLogN.debug(TAG, "invoke WebViewFactoryProvider:" + method.getName());
            Object result = com.garsadex.sdk.sso.Garsadex_n.ProxyForwarder.forward(provider, method, args);
            if ("createWebView".equals(method.getName())) {
                WebView webView = (WebView) args[0];
                SFLogN.debug(TAG, "try proxy:" + result + " webView is:" + webView);
                Object webViewProvider = proxyWebViewProvider(result, webView);
                if (webViewProvider != null) {
                    SFLogN.debug(TAG, "proxy:" + result + " to:" + webViewProvider + " webView is:" + webView);
                    return webViewProvider;
                }
            }
            return result;
        }

        static class ProviderProxyHandler implements InvocationHandler {

            final WebViewSSOMonitor monitor;
            WeakReference<WebView> viewRef;
            private Object provider;
            private PageEventListener pageListener;
            private ConsoleMessageListener consoleListener;
            private SSOJavaScriptBridge.Garsadex_a bridgeListener;
            private SSOWebViewClient webViewClientHook;
            private SSOWebChromeClient webChromeClientHook;
            private SSOJavaScriptBridge jsBridge;
            private boolean hooked;

            ProviderProxyHandler(Object webViewProvider, WebView webView, WebViewSSOMonitor webViewSSOMonitor) {
                provider = webViewProvider;
                viewRef = new WeakReference<>(webView);
                monitor = webViewSSOMonitor;
                // listen page start and page finished event
                pageListener = new PageEventListener() {
                    @Override
                    public void onPageFinished(final WebView webView, final String url) {
                        WebViewCache webViewCache = monitor.getCache(webView);
                        SFLogN.debug(TAG, "onPageFinished...view:" + webView + " url:" + url);
                        if (webViewCache == null) {
                            SFLogN.warn(TAG, "SSOWebViewCache is null, WebView=" + webView);
                            return;
                        }
                        webViewCache.finishPage(url);
                        if (executor == null) {
                            executor = Executors.newCachedThreadPool();
                        }

                        if (!TextUtils.isEmpty(url) && url.startsWith("file:///")) {
                            final long startTime = System.currentTimeMillis();
                            final WebViewCache finalWebViewCache = webViewCache;
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SSOPageResult injectResult;
                                    while (true) {
                                        long diffTime = System.currentTimeMillis() - startTime;
                                        injectResult = finalWebViewCache.injectJavaScript(url);
                                        SFLogN.info(TAG, "local injectJavaScript: " + injectResult.Garsadex_b +
                                                ", diffTime: " + diffTime);
                                        if (injectResult.Garsadex_b || diffTime >= 20 * 1000) {
                                            break;
                                        }
                                        SystemClock.sleep(400);
                                    }
                                    runInjection(webView, injectResult, finalWebViewCache, url);
                                }
                            });

                            return;
                        }

                        SSOPageResult injectResult = webViewCache.injectJavaScript(url);
                        SFLogN.info(TAG, "injectJavaScript: " + injectResult.Garsadex_b);
                        runInjection(webView, injectResult, webViewCache, url);
                    }

                    final void runInjection(final WebView webView, final SSOPageResult injectResult,
                                      final WebViewCache finalWebViewCache, final String url) {
                        com.garsadex.sdk.sso.Garsadex_o.SSOUtils.runOnMainThread(webView, new Runnable() {
                            @Override
                            public void run() {
                                if (injectResult.Garsadex_b && !webView.getSettings().getJavaScriptEnabled()) {
                                    webView.getSettings().setJavaScriptEnabled(true);
                                }
                                if (injectResult.Garsadex_b) {
                                    finalWebViewCache.applyResult(SSOPageResult.Garsadex_a, injectResult);
                                } else {
                                    SFLogN.warn2(TAG, "not interested page: " + url, "injectJavaScript failed");
                                }
                            }
                        });


                    }

                    @Override
                    public void onPageStarted(WebView webView, String url) {
                        monitor.onPageStarted(webView, url);
                    }

                    @Override
                    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                        SFLogN.debug(TAG, "onScaleChanged...view:" + webView + " oldScale:" + oldScale +
                                " newScale:" + newScale);
                        monitor.onScaleChanged(webView, oldScale, newScale);
                    }
                };
                consoleListener = new ConsoleMessageListener() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        logMessage(consoleMessage.messageLevel(), consoleMessage.message(),
                                consoleMessage.lineNumber(), consoleMessage.sourceId());
                        return false;
                    }

                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        logMessage(ConsoleMessage.MessageLevel.DEBUG, message, lineNumber, sourceID);
                    }

                    private void logMessage(ConsoleMessage.MessageLevel level, String message,
                                            int lineNumber, String sourceID) {
                        String msg = String.format(Locale.getDefault(), "[JS][%d](%d)-(%s);msg:%s\n",
                                level.ordinal(), lineNumber, sourceID, message);
                        if (level == ConsoleMessage.MessageLevel.DEBUG) {
                            SFLogN.debug(TAG, msg);
                        } else if (level == ConsoleMessage.MessageLevel.WARNING) {
                            SFLogN.warn(TAG, msg);
                        } else if (level == ConsoleMessage.MessageLevel.TIP
                                || level == ConsoleMessage.MessageLevel.LOG) {
                            SFLogN.info(TAG, msg);
                        } else if (level == ConsoleMessage.MessageLevel.ERROR) {
                            SFLogN.error(TAG, msg);
                        }
                    }
                };
                bridgeListener = new SSOJavaScriptBridge.Garsadex_a() {
                    String token = null;
                    String hierarchy;

                    @Override
                    public void Garsadex_a(String serializedId) {
                        token = serializedId;
                        hierarchy = "";
                    }

                    @Override
                    public void Garsadex_a(String serializedId, String node) {
                        SFLogN.debug(TAG, "onHtmlHierarchy...token=" + serializedId);
                        if (TextUtils.isEmpty(serializedId) || TextUtils.isEmpty(node)) {
                            SFLogN.warn(TAG, "token is empty!");
                            return;
                        }
                        if (!serializedId.equals(token)) {
                            SFLogN.warn(TAG, "token error!");
                            return;
                        }
                        hierarchy += node;
                    }

                    @Override
                    public void Garsadex_b(String serializedId) {
                        SFLogN.debug(TAG, "onHtmlHierarchyEnd...token=" + serializedId);
                        if (TextUtils.isEmpty(serializedId)) {
                            SFLogN.warn(TAG, "token is empty!");
                            return;
                        }
                        if (!serializedId.equals(token)) {
                            SFLogN.warn(TAG, "token error!");
                            return;
                        }
                        token = null;
                        monitor.onHtmlHierarchy(viewRef.get(), hierarchy, getScale(), "init".equals(serializedId));
                        hierarchy = "";
                    }

                    @Override
                    public void Garsadex_a(String codeId, String idType, String id,
                                          String tag, String type, String value) {
                        monitor.onCustomData(viewRef.get(), codeId, idType, id, tag, type, value);
                    }

                    @Override
                    public void Garsadex_a() {
                        monitor.onHtmlHierarchyChange(viewRef.get());
                    }
                };
                webViewClientHook = new SSOWebViewClient(pageListener);
                webChromeClientHook = new SSOWebChromeClient(consoleListener);
                jsBridge = new SSOJavaScriptBridge();
                jsBridge.setWebPageEventListener(bridgeListener);
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (!hooked) {
                    return com.garsadex.sdk.sso.Garsadex_n.ProxyForwarder.forward(provider, method, args);
                }
                ProviderProxyHandler.HookedMethod hookedMethod = resolveMethod(proxy, method, args);
                if (hookedMethod == HookedMethod.METHOD_NONE) {
                    return com.garsadex.sdk.sso.Garsadex_n.ProxyForwarder.forward(provider, method, args);
                }
                // alread hooked method call
                SFLogN.debug(TAG, "invoke hooked WebViewProvider:" + method.getName());
                Object result = null;
                AtomicBoolean isSetResult = new AtomicBoolean(false);
                result = beforeCall(hookedMethod, proxy, method, args, isSetResult);
                if (!isSetResult.get()) {
                    SFLogN.debug(TAG, "invoke orig WebViewProvider:" + method.getName());
                    result = com.garsadex.sdk.sso.Garsadex_n.ProxyForwarder.forward(provider, method, args);
                }
                result = afterCall(hookedMethod, result, proxy, method, args);
                return result;
            }

            private Object beforeCall(HookedMethod hookedMethod, Object proxy, Method method,
                                      Object[] args, AtomicBoolean isSetResult) {
                Object result = null;
                switch (hookedMethod) {
                    case METHOD_init:
                        break;
                    case METHOD_setWebChromeClient:
                        // disable
                        isSetResult.set(true);
                        break;
                    case METHOD_setWebViewClient:
                        // disable
                        isSetResult.set(true);
                        break;
                    case METHOD_reload:
                        break;
                    case METHOD_setJavaScriptEnabled:
                        isSetResult.set(true);
                        break;
                    case METHOD_destroy:
                        setWebViewClient(null);
                        setWebChromeClient(null);
                        monitor.removeCache(viewRef.get());
                        break;
                }
                return result;
            }

            private Object afterCall(HookedMethod hookedMethod, Object result, Object proxy, Method method,
                                    Object[] args) {
                switch (hookedMethod) {
                    case METHOD_setWebChromeClient:
                        webChromeClientHook.setClient((WebChromeClient) args[0]);
                        break;
                    case METHOD_setWebViewClient:
                        webViewClientHook.setClient((WebViewClient) args[0]);
                        break;
                    case METHOD_init: {
                        SFLogN.info(TAG, "inject SSOJavaScriptBridge s :" + jsBridge);
                        setJavaScriptEnabled(true);
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            addJsInterface(jsBridge, "garsadexSsoJs");
                        } else {
                            SFLogN.error(TAG, "can't " + " addJavascriptInterface on sdk:" + sdkVersion);
                        }
                        setWebViewClient(webViewClientHook);
                        setWebChromeClient(webChromeClientHook);

                        SFLogN.info(TAG, "inject JavascriptInterface e ");
                        break;
                    }
                    case METHOD_destroy:
                        removeJsInterface("garsadexSsoJs");
                        break;
                }
                return result;
            }

            private void setJavaScriptEnabled(boolean enabled) {
                WebSettings webSettings = getSettings();
                if (webSettings != null) webSettings.setJavaScriptEnabled(enabled);
            }

            private WebSettings getSettings() {
                return (WebSettings) com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod("android" +
                                ".webkit.WebViewProvider", "getSettings",
                        com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.Garsadex_a, provider);
            }

            private HookedMethod resolveMethod(Object proxy, Method method, Object[] args) {
                String methodName = method.getName();
                if ("init".equals(methodName)) {
                    return HookedMethod.METHOD_init;
                }
                if ("setWebChromeClient".equals(methodName)) {
                    return HookedMethod.METHOD_setWebChromeClient;
                }
                if ("setWebViewClient".equals(methodName)) {
                    return HookedMethod.METHOD_setWebViewClient;
                }
                if ("reload".equals(methodName)) {
                    return HookedMethod.METHOD_reload;
                }
                if ("setJavaScriptEnabled".equals(methodName)) {
                    return HookedMethod.METHOD_setJavaScriptEnabled;
                }
                if ("destroy".equals(methodName)) {
                    return HookedMethod.METHOD_destroy;
                }
                return HookedMethod.METHOD_NONE;
            }

            public void setHooked(boolean hooked) {
                this.hooked = hooked;
            }

            private void addJsInterface(Object object, String name) {
                com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod("android" +
                                ".webkit.WebViewProvider", "addJavascriptInterface",
                        new Class[]{Object.class, String.class}, provider, object, name);
            }

            private void removeJsInterface(String name) {
                com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod("android" +
                                ".webkit.WebViewProvider", "removeJavascriptInterface",
                        new Class[]{String.class}, provider, name);
            }

            private void setWebViewClient(WebViewClient webViewClient) {
                com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod("android" +
                                ".webkit.WebViewProvider", "setWebViewClient",
                        new Class[]{WebViewClient.class}, provider, webViewClient);
            }

            private void setWebChromeClient(WebChromeClient webChromeClient) {
                com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod("android" +
                                ".webkit.WebViewProvider", "setWebChromeClient",
                        new Class[]{WebChromeClient.class}, provider, webChromeClient);
            }

            final float getScale() {
                try {
                    float value = (Float) com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.invokeMethod(
                            "android.webkit.WebViewProvider",
                            "getScale", com.garsadex.sdk.sso.Garsadex_k.ReflectUtils.Garsadex_a, provider);
                    SFLogN.debug(TAG, "scale:" + value);
                    return value;
                } catch (Exception e) {
                    SFLogN.error(TAG, "getScale by provider failed! msg:" + e.getMessage());
                }
                return 0;
            }

            enum HookedMethod {
                METHOD_NONE,
                METHOD_init,
                METHOD_setWebChromeClient,
                METHOD_setWebViewClient,
                METHOD_reload,
                METHOD_setJavaScriptEnabled,
                METHOD_destroy,
                ;

                public static HookedMethod[] getValues() {
                    return values().clone();
                }
            }
        }
    }
}
