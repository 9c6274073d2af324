package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.miniconnect.config.ServerConfig;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.miniconnect.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Another app opens the login by its URL scheme and gets the result back. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;

    @After
    public void tearDown() throws Exception {
        VpnTestEnv.tearDown();
    }

    @Test
    public void aSchemeLoginFromWeChatWorkLogsInWithItsCodeAndSendsTheResultBack() throws Exception {
        VpnTestEnv.setUp();
        installWeChatWork();

        Intent request = new Intent("com.garsadex.ssl.wxwork.start", Uri.parse("sfminiconnect://wxwork?vpn_url="
                + URLEncoder.encode(gateway.url(), "UTF-8") + "&vpn_token=wx-code-alice"));
        final AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, request).setup().get();
        final Intent[] result = new Intent[1];
        VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return (result[0] = shadowOf(auth).getNextStartedActivity()) != null;
            }
        });
        assertEquals("wxwork://jsapi/vpn_result?errcode=0", result[0].getDataString());
        assertEquals(Common.WECHAT_PACKAGE_NAME, result[0].getPackage());
        assertTrue(gateway.log().contains("/por/login_code.csp accepted for alice"));
    }

    @Test
    public void anSdpSchemeLoginIsReportedAsSoonAsItsTunnelAnswersTheProbe() throws Exception {
        VpnTestEnv.setUp();
        installWeChatWork();
        Gateway sdp = new Gateway(Gateway.loadData(null));
        sdp.data.put("serverType", "sdp");
        sdp.start();
        // the L3VPN proxy's probe port, silent: that proxy is not running in SDP mode
        DatagramSocket l3vpn = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty(ServerConfig.TUNNEL_PROPERTY, "127.0.0.1:" + l3vpn.getLocalPort());
        try {
            Robolectric.buildActivity(UserHomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sfminiconnect://wxwork?vpn_url="
                    + URLEncoder.encode(sdp.url(), "UTF-8") + "&vpn_token=wx-code-alice"))).setup();
            final Intent[] result = new Intent[1];
            // a probe that gets no answer is tried again 100 ms later, up to 100 times
            VpnTestEnv.await(8000, new Callable<Boolean>() {
                public Boolean call() {
                    for (Intent i; result[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                        result[0] = "wxwork".equals(i.getScheme()) ? i : null;
                    }
                    return result[0] != null;
                }
            });
            assertEquals("wxwork://jsapi/vpn_result?errcode=0", result[0].getDataString());
            assertTrue(HybridAuthManager.getInstance().isSDPServer());
        } finally {
            HybridAuthManager.getInstance().HybridLogout();
            sdp.stop();
            l3vpn.close();
        }
    }

    /** WeChat Work is installed and takes the result by its scheme. */
    private static void installWeChatWork() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName wework = new ComponentName(Common.WECHAT_PACKAGE_NAME, Common.WECHAT_PACKAGE_NAME + ".Result");
        pm.addActivityIfNotPresent(wework);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addCategory(Intent.CATEGORY_DEFAULT);
        scheme.addDataScheme("wxwork");
        pm.addIntentFilterForActivity(wework, scheme);
    }
}
