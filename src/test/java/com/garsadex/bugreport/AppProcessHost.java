package com.garsadex.bugreport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

import java.nio.file.Path;

/**
 * Stand-in for what the Android runtime gives an app process and Robolectric (the host here) gives
 * each test anew, set before every test's application starts:
 * - one external storage for the whole process: the tests share one JVM, whose statics (Log's
 *   directories, FileProvider's roots) outlive a test, so the storage lives as long;
 * - the default uncaught-exception handler, which Log.init chains its crash handler to
 *   (BugReport.initAll). Where the runtime kills the crashed process, it prints the crash and ends
 *   only the crashed thread, so the tests' process goes on.
 */
public class AppProcessHost implements TestEnvironmentLifecyclePlugin, Thread.UncaughtExceptionHandler {
    private static Path sExternalStorage;

    @Override
    public void onSetupApplicationState() {
        if (sExternalStorage == null) {
            sExternalStorage = new TempDirectory("external").create("external-files");
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(sExternalStorage);
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void uncaughtException(Thread thread, Throwable ex) {
        System.err.println("FATAL EXCEPTION: " + thread.getName());
        ex.printStackTrace();
        throw new ThreadDeath();
    }
}
