package com.garsadex.bugreport.logger;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garsadex.bugreport.BugReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
}
