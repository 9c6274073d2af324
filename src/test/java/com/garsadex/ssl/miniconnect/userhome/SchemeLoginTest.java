package com.garsadex.ssl.miniconnect.userhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.AuthActivity;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.utils.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Login asked by another app through the sfminiconnect scheme. */
@RunWith(RobolectricTestRunner.class)
public class SchemeLoginTest {

    @Test
    public void aRequestWithoutItsCodeFailsBackToTheCallerWithoutStartingALogin() {
        MainActivity.putIsDisclaimer(RuntimeEnvironment.getApplication(), MainActivity.DISCLAIMER_KEY, true);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("sfminiconnect://sslvpnclient?vpnaddress=http%3A%2F%2F127.0.0.1%3A1"));
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_container).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.workapp.action.vpn.result", result.getAction());
        assertEquals(ErrorCode.LOGIN_FAILED.value(), result.getIntExtra("vpn_result_error_code", 0));
    }

    @Test
    public void aRequestWithoutItsAddressShowsTheParameterError() {
        MainActivity.putIsDisclaimer(RuntimeEnvironment.getApplication(), MainActivity.DISCLAIMER_KEY, true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sfminiconnect://sslvpnclient?code=ding-code"));
        UserHomeActivity activity = Robolectric.buildActivity(UserHomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_container).getVisibility());
    }

    @Test
    public void aStaleRequestFromAnotherAppFailsBackToThatAppsScheme() {
        MainActivity.putIsDisclaimer(RuntimeEnvironment.getApplication(), MainActivity.DISCLAIMER_KEY, true);
        Robolectric.buildActivity(UserHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, staleRequest("otherapp://vpnresult?"))).setup();
        assertTrue(resultSentToOtherAppAfterOk().getDataString().startsWith("otherapp://vpnresult?identify=sfminiconnect&resultCode="));
    }

    @Test
    public void aStaleRequestToTheLoginScreenFailsBackToACallerSchemeWithAPercentSign() {
        MainActivity.putIsDisclaimer(RuntimeEnvironment.getApplication(), MainActivity.DISCLAIMER_KEY, true);
        Robolectric.buildActivity(AuthActivity.class,
                new Intent("com.garsadex.ssl.thirdparty.start", staleRequest("otherapp://vpnresult?done=100%&"))).setup();
        assertTrue(resultSentToOtherAppAfterOk().getDataString().startsWith("otherapp://vpnresult?done=100%&identify=sfminiconnect&resultCode="));
    }

    /** An sfoperation request from "OtherApp", 20 s old, answered to sourceScheme. */
    private static Uri staleRequest(String sourceScheme) {
        long twentySecondsAgo = SystemClock.elapsedRealtimeNanos() - 20000000000L;
        return new Uri.Builder().scheme("sfminiconnect").authority("sfoperation")
                .appendQueryParameter("type", SecurityUtils.encryptBase64AES("OtherApp"))
                .appendQueryParameter("bootTime", SecurityUtils.encryptBase64AES(String.valueOf(twentySecondsAgo)))
                .appendQueryParameter("address", SecurityUtils.encryptBase64AES("http://127.0.0.1:1"))
                .appendQueryParameter("authInfo", SecurityUtils.encryptBase64AES("token"))
                .appendQueryParameter("sourceScheme", SecurityUtils.encryptBase64AES(sourceScheme))
                .build();
    }

    /** Taps OK on the failure dialog; the otherapp link started then, or null. */
    private static Intent resultSentToOtherAppAfterOk() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (result != null && !"otherapp".equals(result.getScheme())) {
            result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return result;
    }
}
