package com.garsadex.sdk.uploadlog;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.uploadlog.Garsadex_a.CommonDialog;
import com.garsadex.sdk.uploadlog.Garsadex_b.UploadLogEventDialog;
import com.garsadex.sdk.uploadlog.Garsadex_b.UploadLogProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The server asks for the logs when alice goes online; the dialogs of UploadLogManager (started by
 * the SDK's init) answer it against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadLogManagerTest {
    private Gateway gateway;

    @Before
    public void setUp() throws Exception {
        // The logs that get uploaded are zipped from mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkTestEnv.start();
        gateway = SdkTestEnv.gateway;
        Map<String, Object> ask = new LinkedHashMap<String, Object>();
        ask.put("key", "task-7");
        ask.put("title", "Log collection");
        ask.put("content", "The administrator asks for your logs");
        gateway.data.put("sdpLogUploadAsk", ask);
        Robolectric.buildActivity(Activity.class).setup();
        SdkTestEnv.login();
        await(shown(UploadLogEventDialog.class));
    }

    @After
    public void tearDown() throws Exception {
        if (SdkTestEnv.manager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SdkTestEnv.logout();
        }
    }

    @Test
    public void allowedUploadShowsProgressThenSuccess() throws Exception {
        click(Garsadex_f.Garsadex_c.K2);
        await(logged("logs of alice uploaded (key task-7"));
        await(hasText(Garsadex_f.Garsadex_c.V2));
        assertEquals(100, UploadLogManager.getInstance().mProgress);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UploadLogProgressDialog);
    }

    @Test
    public void declinedTwiceIsRefusedAtTheServer() throws Exception {
        click(Garsadex_f.Garsadex_c.L2);
        await(shown(CommonDialog.class));
        click(Garsadex_f.Garsadex_c.O2);
        await(logged("alice refused the log upload task-7"));
        assertEquals(UploadLogManager.UploadState.UploadStateNone, UploadLogManager.getInstance().mUploadState);
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        // The server loses the session: the upload fails, and the failure may be retried.
        Map<String, Gateway.Session> sessions = new HashMap<String, Gateway.Session>(gateway.sessions);
        gateway.sessions.clear();
        click(Garsadex_f.Garsadex_c.K2);
        await(hasText(Garsadex_f.Garsadex_c.W2));
        gateway.sessions.putAll(sessions);
        click(Garsadex_f.Garsadex_c.X2);
        await(logged("logs of alice uploaded (key task-7"));
        await(hasText(Garsadex_f.Garsadex_c.V2));
    }

    private Callable<Boolean> shown(final Class<? extends Dialog> type) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        };
    }

    private Callable<Boolean> logged(final String line) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (String l : gateway.log()) {
                    if (l.startsWith(line)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private Callable<Boolean> hasText(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
            }
        };
    }

    private static void click(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null && button.isShown());
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
