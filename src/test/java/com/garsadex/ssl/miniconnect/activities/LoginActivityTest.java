package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.l3vpn.service.IPRcManager;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.service.setting.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The VPN logins from the login screen, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;
    private LoginActivity activity;

    @After
    public void tearDown() throws Exception {
        VpnTestEnv.tearDown();
    }

    @Before
    public void setUp() {
        VpnTestEnv.setUp();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String address, String user, String password) {
        VpnTestEnv.login(activity, address, user, password);
    }

    private Intent next() throws Exception {
        return VpnTestEnv.nextStarted(UserHomeActivity.class);
    }

    private String toast() throws Exception {
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog that asks a second factor with its field, once it is shown. */
    private AlertDialog dialogWith(final int field) throws Exception {
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(field) != null;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(AlertDialog dialog, int field, String value) {
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertOnline(String user) throws Exception {
        assertNotNull(next());
        assertTrue(gateway.log().contains(user + " online (" + VpnServiceManager.getInstance().getSession() + ")"));
        VpnTestEnv.logout();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void aPasswordLoginBringsTheTunnelUpWithTheResourcesAndAVirtualIp() throws Exception {
        login(gateway.url(), "alice", "alice-pass1");
        assertNotNull(next());
        assertEquals(VpnStatus.VPN_STATUS_CONNECTED, VpnServiceManager.getInstance().getVpnStatus());
        assertFalse(IPRcManager.getInstance().getL3vpnResources().isEmpty());
        assertTrue(gateway.log().toString().contains("virtual IP 10.8.0."));
    }

    @Test
    public void theSmsCodeIsAskedWithItsPhoneAndCountdownAndCanBeSentAgain() throws Exception {
        login(gateway.url(), "bob", "bob-pass1");
        AlertDialog sms = dialogWith(R.id.et_verficationCode);
        assertTrue(text(sms, R.id.tv_tel).endsWith("138****0001"));
        Button resend = sms.findViewById(R.id.bt_getVerficationCode);
        assertTrue(resend.getText().toString().endsWith(activity.getString(R.string.str_after_time_resend)));
        assertFalse(resend.isClickable());
        String first = gateway.lastCode("SMS to");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.str_resend), resend.getText().toString());
        resend.performClick();
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !resend.isClickable();
            }
        });
        String second = gateway.lastCode("SMS to");
        assertNotEquals(first, second);
        answer(sms, R.id.et_verficationCode, second);
        assertOnline("bob");
    }

    @Test
    public void theChallengeAndTheTokenAreAskedAfterThePassword() throws Exception {
        login(gateway.url(), "carol", "carol-pass1");
        AlertDialog challenge = dialogWith(R.id.et_authAnswer);
        assertTrue(text(challenge, R.id.tv_reminder).endsWith("Room number of the server hall?"));
        answer(challenge, R.id.et_authAnswer, "B204");
        assertOnline("carol");

        login(gateway.url(), "dave", "dave-pass1");
        answer(dialogWith(R.id.et_dynamicToken), R.id.et_dynamicToken, gateway.tokenCode("dave"));
        assertOnline("dave");
    }

    @Test
    public void theRandomCodeIsShownRefreshedAndChecked() throws Exception {
        login(gateway.url(), "erin", "erin-pass1");
        final AlertDialog dialog = dialogWith(R.id.et_graphCode);
        final ImageView image = dialog.findViewById(R.id.iv_graphCode);
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        String first = gateway.lastCode("random code");
        image.performClick();
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !gateway.lastCode("random code").equals(first);
            }
        });
        answer(dialog, R.id.et_graphCode, gateway.lastCode("random code"));
        assertOnline("erin");
    }

    @Test
    public void aForcedPasswordChangeShowsThePolicyAndRefusesTwoDifferentOrAWeakPassword() throws Exception {
        login(gateway.url(), "frank", "frank-pass1");
        AlertDialog change = dialogWith(R.id.et_newpwd);
        String policy = "At least 8 characters, with letters and digits";
        assertTrue(text(change, R.id.tv_policy).endsWith(policy));
        ((EditText) change.findViewById(R.id.et_renewpwd)).setText("frank-pass3");
        answer(change, R.id.et_newpwd, "frank-pass2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.str_password_not_same), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login(gateway.url(), "frank", "frank-pass1");
        change = dialogWith(R.id.et_newpwd);
        ((EditText) change.findViewById(R.id.et_renewpwd)).setText("weak");
        ShadowToast.reset();
        answer(change, R.id.et_newpwd, "weak");
        assertTrue(toast().endsWith(policy));

        login(gateway.url(), "frank", "frank-pass1");
        change = dialogWith(R.id.et_newpwd);
        ((EditText) change.findViewById(R.id.et_renewpwd)).setText("frank-pass2");
        answer(change, R.id.et_newpwd, "frank-pass2");
        assertOnline("frank");
        assertEquals("frank-pass2", gateway.user("frank").get("password"));
    }

    @Test
    public void theLineThatAnswersFirstIsTheOneLoggedInOn() throws Exception {
        Gateway lines = new Gateway(Gateway.loadData(null));
        lines.data.put("lines", 2L);
        lines.start();
        try {
            lines.lineDelay(0, 3000);
            login(lines.url(0), "alice", "alice-pass1");
            assertNotNull(next());
            assertEquals(lines.url(1), SettingManager.getInstance().getGlobalValue("global_host"));
            VpnTestEnv.logout();
        } finally {
            lines.stop();
        }
    }

    @Test
    public void anSdpGatewayIsLoggedInThroughTheSdkAndItsTunnel() throws Exception {
        Gateway sdp = new Gateway(Gateway.loadData(null));
        sdp.data.put("serverType", "sdp");
        sdp.start();
        try {
            login(sdp.url(), "alice", "alice-pass1");
            assertNotNull(next());
            assertTrue(HybridAuthManager.getInstance().isSDPServer());
            HybridAuthManager.getInstance().HybridLogout();
        } finally {
            sdp.stop();
        }
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessageAndAnEmptyNameByTheScreen() throws Exception {
        login(gateway.url(), "alice", "wrong");
        // the app asks for the server's messages in Chinese
        assertEquals(activity.getString(R.string.str_login_failed) + "用户名或密码不正确", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowToast.reset();
        login(gateway.url(), "", "alice-pass1");
        assertEquals(activity.getString(R.string.str_username_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
