package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;

import com.garsadex.diagnose.activity.DiagnoseWebActivity;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the help screen, the settings popup and the keep-alive screen lead. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSettingsTest {

    @Test
    public void helpLeadsToTheNetworkCheckAndTheFeedback() {
        LoginHelpActivity help = Robolectric.buildActivity(LoginHelpActivity.class).setup().get();
        help.findViewById(R.id.tv_network_check).performClick();
        assertEquals(DiagnoseWebActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.tv_problem_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsPopupOpensTheLogExport() {
        MainActivity.putIsDisclaimer(RuntimeEnvironment.getApplication(), MainActivity.DISCLAIMER_KEY, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting_button).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.open_export_log).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !ExportLogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(ExportLogActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theBatteryRowAsksToExemptTheApp() {
        PermissionApplyActivity activity = Robolectric.buildActivity(PermissionApplyActivity.class).setup().get();
        activity.findViewById(R.id.tv_apply_batter).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), asked.getData());
    }
}
