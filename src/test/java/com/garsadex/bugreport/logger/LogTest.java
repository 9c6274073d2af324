package com.garsadex.bugreport.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garsadex.bugreport.BugReport;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.LoginHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void linesReachTheProcessLogFileFromTheWriteLevelUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BugReport.initAll(context);
        Log.updateWriteLogLevel(context, Log.WARN);

        Log.info("LogTest", "info line under the write level");
        Log.warn("LogTest", "warn line at the write level");
        Log.error("LogTest", "error line, written through");

        File logFile = new File(Log.getLogRootDir() + Log.PROCESS_LOG_DIR,
                Log.getProcessName(context).replace(':', '-') + ".log");
        String text = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("WARN/LogTest") && text.contains("warn line at the write level"));
        assertTrue(text, text.contains("ERROR/LogTest"));
        assertFalse(text, text.contains("info line under the write level"));
    }

    @Test
    public void theHelpScreenSharesTheLogsZipped() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Log.error("LogTest", "line to share");
        LoginHelpActivity help = Robolectric.buildActivity(LoginHelpActivity.class).setup().get();
        help.findViewById(R.id.tv_share).performClick();

        Intent send = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ZipFile zip = new ZipFile(new File(help.getExternalFilesDir(null), uri.getPath().substring("/files/".length())));
        ZipEntry processLog = zip.getEntry("process/" + Log.getProcessName(help) + ".log");
        String text = new Scanner(zip.getInputStream(processLog), "UTF-8").useDelimiter("\\A").next();
        assertTrue(text, text.contains("line to share"));
        assertNotNull(zip.getEntry("DeviceInfo.log"));
        assertNotNull(zip.getEntry("appversion.log"));
        zip.close();
    }
}
