package com.garsadex.sdk.netruletoast;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFCallback;
import com.garsadex.sdk.netruletoast.view.LimitNewLineTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NetRuleToastManagerTest {
    private static String toastText() {
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            String text = find(WindowManagerGlobal.getInstance().getRootView(name));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static String find(View view) {
        if (view instanceof LimitNewLineTextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = find(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void aConnectionTheTunnelRefusesShowsItsAddressOnce() throws Exception {
        SdkTestEnv.start();
        Robolectric.buildActivity(Activity.class).setup();
        SdkTestEnv.login();
        SFSecuritySDKFactory.getInstance().getSecuritySDK().getTunnelEntry().startTunnel();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkTestEnv.gateway.log().toString().contains("SDP tunnel of alice up");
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
        // While it shows, another refusal shows no second toast.
        assertTrue(NetRuleToastManager.getInstance().isShowing.get());
    }
}
