package com.garsadex.sdk.utils;

import com.garsadex.bugreport.logger.Log;

/**
 * The SDK's log calls. They go to the app's logger (bugreport Log), so the SDK writes to the same
 * process log files.
 */
public final class SFLogN {
    private SFLogN() {
    }

    public static void debug(String tag, String msg) {
        Log.debug(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable ex) {
        Log.debug(tag, msg, ex);
    }

    public static void debug(String tag, String format, Object... args) {
        Log.debug(tag, format, args);
    }

    public static void info(String tag, String msg) {
        Log.info(tag, msg);
    }

    public static void info(String tag, String msg, Throwable ex) {
        Log.info(tag, msg, ex);
    }

    public static void info(String tag, String format, Object... args) {
        Log.info(tag, format, args);
    }

    public static void warn(String tag, String msg) {
        Log.warn(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable ex) {
        Log.warn(tag, msg, ex);
    }

    public static void warn(String tag, String format, Object... args) {
        Log.warn(tag, format, args);
    }

    public static void warn2(String tag, String operation, String reason) {
        Log.warn2(tag, operation, reason);
    }

    public static void warn2(String tag, String operation, String reason, Throwable ex) {
        Log.warn2(tag, operation, reason, ex);
    }

    public static void error(String tag, String msg) {
        Log.error(tag, msg);
    }

    public static void error(String tag, String msg, Throwable ex) {
        Log.error(tag, msg, ex);
    }

    public static void error2(String tag, String operation, String reason) {
        Log.error2(tag, operation, reason);
    }

    public static void error2(String tag, String operation, String reason, Throwable ex) {
        Log.error2(tag, operation, reason, ex);
    }

    /**
     * An error the app must act on: what failed, why, what should have happened and what to check.
     */
    public static void fatal(String tag, String operation, String reason, String hope, String recommendation) {
        Log.error2(tag, operation, reason, hope, recommendation, "");
    }

    /**
     * The directory the process logs are written under; null until the logger is initialised.
     */
    public static String getSDKLogDir() {
        return Log.getLogRootDir();
    }
}
