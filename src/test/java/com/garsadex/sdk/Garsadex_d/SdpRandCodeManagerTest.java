package com.garsadex.sdk.Garsadex_d;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SdpRandCodeManagerTest {
    /** The random code the gateway drew last (it logs each one). */
    private static String lastCode() {
        List<String> log = SdkTestEnv.gateway.log();
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("random code for session")) {
                return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    private static void enter(com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.tvNum)).setText(code);
        dialog.findViewById(R.id.check_code_fl).performClick();
    }

    @Test
    public void captchaDialogAsksTheCodeRefreshesAfterAWrongOneAndLogsIn() throws Exception {
        SFMobileSDPManager manager = SdkTestEnv.start();
        // with no screen open the code can't be asked: the login ends as cancelled
        manager.startPasswordAuth(SdkTestEnv.url(), "erin", "erin-pass1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkTestEnv.failure != null;
            }
        });
        assertEquals(SFErrorCode.SF_ERROR_AUTH_CANCELED.value(), SdkTestEnv.failure.mErrCode);
        SdkTestEnv.failure = null;

        Robolectric.buildActivity(Activity.class).setup();
        manager.startPasswordAuth(SdkTestEnv.url(), "erin", "erin-pass1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog;
            }
        });
        final com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog dialog =
                (com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog) ShadowDialog.getLatestDialog();
        final String firstCode = lastCode();

        // an empty code is refused on the spot, and the dialog takes the next one
        enter(dialog, "");
        assertTrue(dialog.findViewById(R.id.check_code_fl).isEnabled());
        assertEquals(firstCode, lastCode());

        enter(dialog, "wrong");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !firstCode.equals(lastCode()) && dialog.findViewById(R.id.check_code_fail).getVisibility() == View.VISIBLE;
            }
        });
        assertNull("a wrong code is the dialog's, not the app's", SdkTestEnv.failure);

        enter(dialog, lastCode());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkTestEnv.success != null;
            }
        });
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());
        assertFalse(dialog.isShowing());
        assertNull(SdkTestEnv.progress);
    }
}
