package com.garsadex.diagnose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.LoginActivity;
import com.garsadex.ssl.miniconnect.activities.LoginHelpActivity;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseWebActivityTest {

    // The help screen's network check, as its button opens it.
    private static DiagnoseWebActivity openFromHelp(Activity from) {
        if (!(from instanceof LoginHelpActivity)) {
            from = Robolectric.buildActivity(LoginHelpActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        }
        from.findViewById(R.id.tv_network_check).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(DiagnoseWebActivity.class, intent).setup().get();
    }

    private static void diagnoseStart(Page page, int mode) throws Exception {
        page.call("_dsb.dsinit", null, null);
        page.call("getDiagnoseConfig", "", "dscb0");
        assertEquals(mode, new JSONObject((String) Page.callbackValue(page.lastScript())).getInt("diagnose_mode"));
        assertEquals(0, page.call("start", "", null).getInt("data"));
    }

    // The page's run: its config, start, and the report that onDiagnoseFinished brings.
    private static JSONObject diagnose(Page page, int mode) throws Exception {
        diagnoseStart(page, mode);
        return new JSONObject(Page.handlerArgs(page.awaitScript("onDiagnoseFinished")).getString(0));
    }

    @Test
    public void diagnosesTheAddressTypedAtLoginAndOpensTheReport() throws Exception {
        Gateway gateway = new Gateway(Gateway.loadData(null)).start();
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.svpn_ip_editView)).setText(gateway.url());
            login.findViewById(R.id.tv_login_help).performClick();
            DiagnoseWebActivity activity = openFromHelp(login);
            Page page = new Page(activity.findViewById(R.id.diagnose_web));
            Page.assertCalls(activity, "diagnose.html", "getDiagnoseConfig", "start", "cancel", "gotoDiagnoseReport");

            JSONObject report = diagnose(page, 0x07);
            JSONObject results = report.getJSONObject("results");
            assertEquals(0, results.getJSONObject("network_access").getInt("result"));
            assertEquals(200, results.getJSONObject("vpn_access").getJSONObject("detail").getInt("http_code"));

            page.call("gotoDiagnoseReport", report, null);
            Intent shown = shadowOf(activity).getNextStartedActivity();
            assertEquals(DiagnoseReportActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(report.toString(), shown.getStringExtra(DiagnoseReportActivity.KEY_REPORT_DATA));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void withoutAnAddressTheVpnCheckIsLeftOutAndAccessFails() throws Exception {
        DiagnoseManager.getInstance().setAddress(null);
        DiagnoseWebActivity activity = openFromHelp(Robolectric.buildActivity(LoginHelpActivity.class).setup().get());

        JSONObject report = diagnose(new Page(activity.findViewById(R.id.diagnose_web)), 0x03);
        assertEquals("[\"network_env\",\"network_access\"]", report.getJSONArray("modules").toString());
        JSONObject access = report.getJSONObject("results").getJSONObject("network_access");
        assertEquals(1, access.getInt("result"));
        assertEquals(1, report.getInt("result"));

        new Page(activity.findViewById(R.id.diagnose_web)).call("gotoBugReport", "Some checks failed", null);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelEndsTheRunUnderWaySoAnotherStartsAndEnds() throws Exception {
        Gateway gateway = new Gateway(Gateway.loadData(null)).start();
        try {
            gateway.lineDelay(0, 20000);
            DiagnoseManager.getInstance().setAddress(gateway.url() + "/com/line.gif");
            DiagnoseWebActivity activity = openFromHelp(Robolectric.buildActivity(LoginHelpActivity.class).setup().get());
            Page page = new Page(activity.findViewById(R.id.diagnose_web));
            diagnoseStart(page, 0x07);
            page.awaitScript("\\\"network_access\\\"");
            page.call("cancel", "", null);

            gateway.lineDelay(0, 0);
            JSONObject report = diagnose(page, 0x07);
            assertEquals(0, report.getInt("result"));
        } finally {
            gateway.stop();
        }
    }

    @Test
    public void whileTheVpnRunsTheTunnelIsCheckedAndReconnectAnswersConnected() throws Exception {
        VpnTestEnv.setUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.svpn_ip_editView)).setText(VpnTestEnv.GATEWAY.url());
        ((EditText) login.findViewById(R.id.svpn_username_editView)).setText("alice");
        ((EditText) login.findViewById(R.id.svpn_userPassword_editView)).setText("alice-pass1");
        login.findViewById(R.id.svpn_login_button).performClick();
        assertTrue(VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return VpnServiceManager.getInstance().getVpnStatus() == VpnStatus.VPN_STATUS_CONNECTED;
            }
        }));
        try {
            DiagnoseWebActivity activity = Robolectric.buildActivity(DiagnoseWebActivity.class).setup().get();
            final Page page = new Page(activity.findViewById(R.id.diagnose_web));
            Page.assertCalls(activity, "diagnose.html", "reconnectVpn", "gotoBugReport");
            JSONObject results = diagnose(page, 0x1F).getJSONObject("results");
            assertEquals(0, results.getJSONObject("tunnel").getInt("result"));
            assertEquals(0, results.getJSONObject("resource").getInt("result"));

            page.call("reconnectVpn", "", "dscb7");
            assertTrue(VpnTestEnv.await(20000, new Callable<Boolean>() {
                public Boolean call() {
                    return page.lastScript().contains("dscb7");
                }
            }));
            assertEquals(VpnStatus.VPN_STATUS_CONNECTED.intValue(), Page.callbackValue(page.lastScript()));
        } finally {
            VpnTestEnv.logout();
        }
    }
}
