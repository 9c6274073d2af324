package com.garsadex.bugreport;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.garsadex.bugreport.logger.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("crash under test");
            }
        });
        crashing.start();
        crashing.join();

        String prefix = "crash-" + Log.getProcessName(context).replace(':', '-') + "--";
        boolean written = false;
        for (File file : new File(Log.getCrashLogDir()).listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            written |= file.getName().startsWith(prefix) && file.getName().endsWith(".log")
                    && text.contains("IllegalStateException: crash under test");
        }
        assertTrue(written);
    }
}
