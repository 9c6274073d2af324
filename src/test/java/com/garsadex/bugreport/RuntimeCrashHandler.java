package com.garsadex.bugreport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in for the Android runtime's default uncaught-exception handler, which every app process
 * has before its Application starts and which Robolectric (the host here) doesn't install: Log.init
 * chains its crash handler to it (BugReport.initAll). Installed once, before the first
 * application starts. Where the runtime kills the crashed process, it prints the crash and ends
 * only the crashed thread, so the tests' process goes on.
 */
public class RuntimeCrashHandler implements TestEnvironmentLifecyclePlugin, Thread.UncaughtExceptionHandler {

    @Override
    public void onSetupApplicationState() {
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
