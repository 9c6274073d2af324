package com.garsadex.diagnose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseReportActivityTest {

    @Test
    public void showsTheReportAndSharesItAsAFileThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String report = "{\"input_url\":\"http://127.0.0.1:1\",\"result\":1,\"results\":{}}";
        Intent intent = new Intent(app, DiagnoseReportActivity.class)
                .putExtra(DiagnoseReportActivity.KEY_REPORT_DATA, report);
        DiagnoseReportActivity activity = Robolectric.buildActivity(DiagnoseReportActivity.class, intent).setup().get();

        Page page = new Page(activity.findViewById(R.id.diagnose_web));
        Page.assertCalls(app, "report.html", "getDiagnoseReport");
        assertEquals(report, page.call("getDiagnoseReport", "", null).getString("data"));

        activity.findViewById(R.id.iv_top_right).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.provider_file_authorities), uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(app.getExternalFilesDir(null), uri.getPath().substring("/files/".length()));
        assertEquals(new File(Log.getLogRootDir(), "miniconnect_diagnose_report.txt"), file);
        String shared = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(shared, shared.contains("\n  \"input_url\": \"http://127.0.0.1:1\""));
    }
}
