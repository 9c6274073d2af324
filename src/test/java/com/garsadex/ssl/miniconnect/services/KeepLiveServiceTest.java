package com.garsadex.ssl.miniconnect.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The status notification of the tunnel, kept by KeepLiveService. */
@RunWith(RobolectricTestRunner.class)
public class KeepLiveServiceTest {

    @Test
    public void aConnectedVpnShowsItsNotificationWhichOpensTheApp() {
        KeepLiveService service = Robolectric.buildService(KeepLiveService.class).create().get();
        service.onVpnStatusChanged(VpnStatus.VPN_STATUS_CONNECTED, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.str_vpn_online), shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
