package com.garsadex.ssl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.easyapp.GarsadexNbAuth;
import com.garsadex.ssl.l3vpn.service.VpnStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusChangeTest {

    @Test
    public void nativeStatusEventsReachTheListenersWithTheirReason() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GarsadexAuthManager manager = GarsadexAuthManager.getInstance();
        // EasyApp mode (1): no tunnel service is registered
        GarsadexNbAuth.getInstance().init((Application) RuntimeEnvironment.getApplication(), activity, manager, 1);
        final List<String> heard = new ArrayList<>();
        OnStatusChangedListener listener = new OnStatusChangedListener() {
            @Override
            public void onStatusCallback(IConstants.VPNStatus status, StatusChangedReason reason) {
                heard.add(status + " " + reason.getReasonCode());
            }
        };
        manager.addStatusChangedListener(listener);
        Method vpnCallback = GarsadexAuthForward.class.getDeclaredMethod("vpnCallback", int.class, int.class);
        vpnCallback.setAccessible(true);
        try {
            // what libauth_forward sends: 7 with the reason's number; then the tunnel states
            vpnCallback.invoke(null, 7, ReasonCode.STATUS_SERVICE_SHUTDOWN.value());
            vpnCallback.invoke(null, 7, ReasonCode.STATUS_SERVICE_SHUTDOWN.value());
            vpnCallback.invoke(null, 7, 99);
            GarsadexAuthForward.vpnStatusCallback(VpnStatus.VPN_STATUS_CONNECTED.intValue());
            GarsadexAuthForward.vpnStatusCallback(VpnStatus.VPN_STATUS_RECONNECTING.intValue());
            GarsadexAuthForward.vpnStatusCallback(VpnStatus.VPN_STATUS_INIT.intValue());
            GarsadexAuthForward.vpnStatusCallback(VpnStatus.VPN_STATUS_DISCONNECTED.intValue());
            ShadowLooper.idleMainLooper();
        } finally {
            manager.removeStatusChangedListener(listener);
        }
        // a repeated status and reason is told once; an unknown number is STATUS_OTHER
        assertEquals("[VPNOFFLINE STATUS_SERVICE_SHUTDOWN, VPNOFFLINE STATUS_OTHER,"
                + " VPNONLINE STATUS_TUNNEL_RECONNECTED, VPNRECONNECTED STATUS_TUNNEL_RECONNECTED,"
                + " VPNOFFLINE STATUS_TUNNEL_RECONNECTED]", heard.toString());
    }
}
