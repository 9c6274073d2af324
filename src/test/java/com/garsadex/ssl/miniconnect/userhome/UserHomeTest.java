package com.garsadex.ssl.miniconnect.userhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.LoginActivity;
import com.garsadex.ssl.miniconnect.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The session while the user is on the home screen: time query, server shutdown, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;

    @After
    public void tearDown() throws Exception {
        VpnTestEnv.tearDown();
    }

    @Before
    public void setUp() {
        VpnTestEnv.setUp();
    }

    /** Logs alice in from the login screen and opens the home screen it goes to. */
    private UserHomeActivity home() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VpnTestEnv.login(login, gateway.url(), "alice", "alice-pass1");
        Intent next = VpnTestEnv.nextStarted(UserHomeActivity.class);
        return Robolectric.buildActivity(UserHomeActivity.class, next).setup().get();
    }

    /** Taps OK on the custom dialog that shows text (the time query may take its rounds: up to 60 s). */
    private static void confirm(final String text) throws Exception {
        assertTrue(text, VpnTestEnv.await(60000, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_custom_dialog_text) != null
                        && ((TextView) d.findViewById(R.id.tv_custom_dialog_text)).getText().toString().equals(text);
            }
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
    }

    private static void awaitLog(final Gateway gateway, final String line) throws Exception {
        assertTrue(line, VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return gateway.log().contains(line);
            }
        }));
    }

    @Test
    public void theTimeQueryRenewsTheSessionAndTheServersShutdownEndsItThenTheTicketLogsInAgain() throws Exception {
        UserHomeActivity home = home();
        String first = VpnServiceManager.getInstance().getSession();
        gateway.renew("alice");
        assertTrue(VpnTestEnv.await(60000, new Callable<Boolean>() {
            public Boolean call() {
                return gateway.log().contains("session of alice now " + VpnServiceManager.getInstance().getSession());
            }
        }));
        assertNotEquals(first, VpnServiceManager.getInstance().getSession());
        // the tunnel goes offline and online again with the new session
        assertTrue(VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return VpnServiceManager.getInstance().getVpnStatus() == VpnStatus.VPN_STATUS_CONNECTED
                        && gateway.sessions.get(VpnServiceManager.getInstance().getSession()).vip != null;
            }
        }));

        gateway.shutdown("alice");
        confirm(home.getString(R.string.session_shutdown));
        assertEquals(home.getString(R.string.session_shutdown), ShadowToast.getTextOfLatestToast());
        assertNotNull(VpnTestEnv.nextStarted(MainActivity.class));

        // the next start logs in with the ticket of the last login
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(VpnTestEnv.nextStarted(UserHomeActivity.class));
        assertTrue(gateway.log().contains("/por/login_ticket.csp accepted for alice"));
    }

    @Test
    public void loggingOutFromTheHomeScreenEndsTheSessionAndGoesBackToMain() throws Exception {
        UserHomeActivity home = home();
        String session = VpnServiceManager.getInstance().getSession();
        home.findViewById(R.id.tv_logout).performClick();
        confirm(home.getString(R.string.logout_ask));
        assertNotNull(VpnTestEnv.nextStarted(MainActivity.class));
        awaitLog(gateway, "alice logged out (" + session + ")");
    }
}
