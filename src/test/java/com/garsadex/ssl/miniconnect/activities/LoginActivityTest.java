package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.l3vpn.service.IPRcManager;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The VPN logins from the login screen, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;
    private LoginActivity activity;

    @Before
    public void setUp() {
        VpnTestEnv.setUp();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String address, String user, String password) {
        ((EditText) activity.findViewById(R.id.svpn_ip_editView)).setText(address);
        ((EditText) activity.findViewById(R.id.svpn_username_editView)).setText(user);
        ((EditText) activity.findViewById(R.id.svpn_userPassword_editView)).setText(password);
        activity.findViewById(R.id.svpn_login_button).performClick();
    }

    /** The screen the login went on to, or null after 20 s. */
    private Intent next() throws Exception {
        final Intent[] next = new Intent[1];
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    private String toast() throws Exception {
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aPasswordLoginBringsTheTunnelUpWithTheResourcesAndAVirtualIp() throws Exception {
        login(gateway.url(), "alice", "alice-pass1");
        assertEquals(UserHomeActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(VpnStatus.VPN_STATUS_CONNECTED, VpnServiceManager.getInstance().getVpnStatus());
        assertFalse(IPRcManager.getInstance().getL3vpnResources().isEmpty());
        assertTrue(gateway.log().toString().contains("virtual IP 10.8.0."));
        VpnTestEnv.logout();
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessageAndAnEmptyNameByTheScreen() throws Exception {
        login(gateway.url(), "alice", "wrong");
        // the app asks for the server's messages in Chinese
        assertEquals(activity.getString(R.string.str_login_failed) + "用户名或密码不正确", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        login(gateway.url(), "", "alice-pass1");
        assertEquals(activity.getString(R.string.str_username_is_empty), ShadowToast.getTextOfLatestToast());
    }
}
