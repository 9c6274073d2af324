package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.miniconnect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

/** The log is zipped, uploaded and its issue number shown. */
@RunWith(RobolectricTestRunner.class)
public class ExportLogActivityTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;

    @After
    public void tearDown() throws Exception {
        VpnTestEnv.tearDown();
    }

    @Test
    public void aSubmittedLogShowsTheIssueNumberTheServerGaveIt() throws Exception {
        VpnTestEnv.setUp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExportLogActivity activity = Robolectric.buildActivity(ExportLogActivity.class).setup().get();
        activity.findViewById(R.id.re_settings_log_submit).performClick();
        final String number = activity.getString(R.string.log_number);
        assertTrue(VpnTestEnv.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing()
                        && String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()).contains(number);
            }
        }));
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        String issue = null;
        for (String line : gateway.log()) {
            if (line.startsWith("report ")) {
                issue = line.split("[ :]")[1];
            }
        }
        assertTrue(message, message.contains(number + issue));
    }
}
