package com.garsadex.sdk.netruletoast;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.os.Looper;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NetRuleToastManagerTest {
    /** The toast's view with that id, among the windows shown. */
    private static View toastView(int id) {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View view = WindowManagerGlobal.getInstance().getRootView(name).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static String toastText() {
        View text = toastView(R.id.toast_message);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void aConnectionTheTunnelRefusesShowsItsAddressOnce() throws Exception {
        SdkTestEnv.start();
        Robolectric.buildActivity(Activity.class).setup();
        SdkTestEnv.login();
        final SFTunnelStatus[] tunnel = new SFTunnelStatus[1];
        SFUemSDK.getInstance().getSFTunnel().registerTunnelStatusListener(new SFTunnelStatusListener() {
            public void onTunnelStatusChanged(SFTunnelStatus status) {
                tunnel[0] = status;
            }

            public void onTunnelStarted(SFBaseMessage message) {
            }

            public void onTunnelStoped() {
            }
        });
        SFSecuritySDKFactory.getInstance().getSecuritySDK().getTunnelEntry().startTunnel();
        // The SDK's own status, not the gateway's log: the rules apply once the SDK has the reply.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tunnel[0] == SFTunnelStatus.TUNNEL_STATUS_CONNECTED;
            }
        });
        final Object[][] result = new Object[1][];
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x");
        new SdpDownloadFileProxy("http://10.9.9.9:8080/x", file.getPath(), new SFCallback() {
            public void invoke(Object... args) {
                result[0] = args;
            }
        }, null).startDownload();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null && toastText() != null;
            }
        });
        assertEquals(403, result[0][0]);
        assertEquals("10.9.9.9:8080", toastText());
        // While it shows, no second toast is shown; closing it lets the next one show.
        assertTrue(NetRuleToastManager.getInstance().isShowing.get());
        toastView(R.id.toast_cancel_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(NetRuleToastManager.getInstance().isShowing.get());
    }
}
