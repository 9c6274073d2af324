package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.miniconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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

    @Test
    public void scratch() throws Exception {
        login(gateway.url(), "alice", "alice-pass1");
        final Intent[] next = new Intent[1];
        VpnTestEnv.await(30000, new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        System.out.println("NEXT " + next[0] + " TOAST " + ShadowToast.getTextOfLatestToast());
    }
}
