package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.config.DownloadKey;
import com.garsadex.ssl.miniconnect.config.ServerConfig;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.miniconnect.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The launcher: the auth-entry list, its rows, the disclaimer and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DINGTALK = "com.alibaba.android.rimet";
    private static final String DOWNLOADS = "com.android.providers.downloads";
    private Gateway mGateway;

    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        if (mGateway != null) {
            mGateway.stop();
        }
    }

    private MainActivity start(Map<String, Object> gatewayData) throws Exception {
        mGateway = new Gateway(gatewayData).start();
        System.setProperty(ServerConfig.SERVER_PROPERTY, mGateway.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout((RecyclerView) activity.findViewById(R.id.apps_entrance_list));
        return activity;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static Map<String, Object> gatewayData(String authAppsJson) throws Exception {
        Map<String, Object> data = Gateway.loadData(null);
        data.put("authApps", new com.google.gson.Gson().fromJson(authAppsJson, Object.class));
        return data;
    }

    @Test
    public void listsTheGatewaysInstalledAuthAppsThenTheLoginRowWhichOpensTheLogin() throws Exception {
        install(DINGTALK);
        MainActivity activity = start(gatewayData("{\"authAppInfo\":["
                + "{\"authName\":\"DingTalk\",\"sourceScheme\":\"dingtalk://\",\"packageName\":\"" + DINGTALK + "\",\"placeholder\":\"ic_dingtalk\"},"
                + "{\"authName\":\"Other\",\"sourceScheme\":\"other://\",\"packageName\":\"com.not.installed\",\"placeholder\":\"ic_wxwork\"}]}"));
        RecyclerView list = activity.findViewById(R.id.apps_entrance_list);

        assertEquals(3, list.getAdapter().getItemCount());
        View dingTalk = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_list_item);
        assertEquals(View.VISIBLE, dingTalk.getVisibility());
        assertEquals("DingTalk", ((TextView) dingTalk.findViewById(R.id.app_name)).getText().toString());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.app_list_item).getVisibility());
        View login = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.app_list_item);
        assertEquals(activity.getString(R.string.str_user_auth),
                ((TextView) login.findViewById(R.id.app_name)).getText().toString());

        login.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the login row opens LoginActivity", next);
    }

    @Test
    public void anInstalledAppOfAListThatArrivesAfterTheFirstLayoutIsShown() throws Exception {
        install("com.example.lark");
        // a first start: nothing cached, the bundled list comes first
        AppsAuthDataCacheManager.getInstance().updateAppsCacheInfo("");
        final CountDownLatch laidOut = new CountDownLatch(1);
        // the gateway answers once the bundled list (none of its apps installed) is laid out
        mGateway = new Gateway(new HashMap<String, Object>(gatewayData("{\"authAppInfo\":[{\"authName\":\"Lark\","
                + "\"packageName\":\"com.example.lark\",\"placeholder\":\"ic_dingtalk\"}]}")) {
            @Override
            public Object get(Object key) {
                if ("authApps".equals(key)) {
                    try {
                        laidOut.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.get(key);
            }
        }).start();
        System.setProperty(ServerConfig.SERVER_PROPERTY, mGateway.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.apps_entrance_list);
        layout(list);
        assertEquals(4, list.getAdapter().getItemCount());
        laidOut.countDown();
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(list);

        View lark = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_list_item);
        assertEquals(View.VISIBLE, lark.getVisibility());
        assertTrue(lark.getHeight() > 0);
        assertEquals("Lark", ((TextView) lark.findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void anAuthAppRowOpensThatApp() throws Exception {
        install(DINGTALK);
        Intent dingTalk = Common.createIntent(Common.DING_SCHEME);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = DINGTALK;
        resolveInfo.activityInfo.name = DINGTALK + ".Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(dingTalk, resolveInfo);
        // the cached list of an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences("com.auth.apps.data", 0).edit()
                .putString("KEY_APPS_AUTH_DATA_JSON", "{\"authAppInfo\":[{\"authName\":\"DingTalk\","
                        + "\"packageName\":\"" + DINGTALK + "\",\"placeholder\":\"ic_dingtalk\"}]}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.apps_entrance_list);
        layout(list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_list_item).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(Common.DING_SCHEME), next.getData());
    }

    @Test
    public void theDisclaimerIsAskedUntilAgreedTo() throws Exception {
        // as at a process start: the flag is static, and an earlier test's user home cleared it
        UserHomeActivity.mNeedDisclaimer = true;
        MainActivity activity = start(Gateway.loadData(null));
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.agree).performClick();
        assertFalse(popup.isShowing());
        assertTrue(MainActivity.getIsDisclaimer(app, MainActivity.DISCLAIMER_KEY, false));
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(popup, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheUpdateWhichDownloadsItsApkOrOpensItInTheBrowser() throws Exception {
        install(DOWNLOADS);
        MainActivity activity = start(Gateway.loadData(null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(UpdateDialog.class.getName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the update dialog opens", next);
        UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, next).setup().get();
        int receivers = downloadEndReceivers();

        dialog.findViewById(R.id.updatedialog_yes).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) dialog.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(DownloadKey.apkUrl, shadowOf(request).getUri().toString());
        assertTrue(dialog.isFinishing());

        // the user has disabled the download manager: the browser downloads the APK
        dialog.getPackageManager().setApplicationEnabledSetting(DOWNLOADS,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        UpdateDialog again = Robolectric.buildActivity(UpdateDialog.class, next).setup().get();
        again.findViewById(R.id.updatedialog_yes).performClick();
        assertEquals(1, downloads.getRequestCount());
        Intent browser = shadowOf(again).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(again).getNextStartedActivity();
        }
        assertEquals(DownloadKey.apkUrl, browser.getDataString());

        // the browser's tap watches no download; the download's watch ends with it
        assertEquals(receivers + 1, downloadEndReceivers());
        dialog.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(receivers, downloadEndReceivers());
    }

    private static int downloadEndReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                count++;
            }
        }
        return count;
    }
}
