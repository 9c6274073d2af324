package com.garsadex.sdk.sandbox.Garsadex_c;

import com.garsadex.bugreport.logger.Log;

/**
 * The sandbox's log: debug, error, info and warn, written through the app's logger. The arguments after the message are its format arguments when it holds
 * a '%', else further text (a reason); a trailing Throwable is logged with its stack.
 */
public final class SandboxLog {

    private SandboxLog() {
    }

    public static void debug(String tag, String msg, Object... rest) {
        Throwable ex = throwableOf(rest);
        if (ex == null) {
            Log.debug(tag, text(msg, rest));
        } else {
            Log.debug(tag, text(msg, rest), ex);
        }
    }

    public static void error(String tag, String msg, Object... rest) {
        Throwable ex = throwableOf(rest);
        if (ex == null) {
            Log.error(tag, text(msg, rest));
        } else {
            Log.error(tag, text(msg, rest), ex);
        }
    }

    public static void info(String tag, String msg, Object... rest) {
        Throwable ex = throwableOf(rest);
        if (ex == null) {
            Log.info(tag, text(msg, rest));
        } else {
            Log.info(tag, text(msg, rest), ex);
        }
    }

    public static void warn(String tag, String msg, Object... rest) {
        Throwable ex = throwableOf(rest);
        if (ex == null) {
            Log.warn(tag, text(msg, rest));
        } else {
            Log.warn(tag, text(msg, rest), ex);
        }
    }

    private static Throwable throwableOf(Object[] rest) {
        if (rest != null && rest.length > 0 && rest[rest.length - 1] instanceof Throwable) {
            return (Throwable) rest[rest.length - 1];
        }
        return null;
    }

    private static String text(String msg, Object[] rest) {
        int count = rest == null ? 0 : rest.length;
        if (throwableOf(rest) != null) {
            count--;
        }
        if (count <= 0) {
            return msg;
        }
        if (msg != null && msg.indexOf('%') >= 0) {
            Object[] args = new Object[count];
            System.arraycopy(rest, 0, args, 0, count);
            return String.format(msg, args);
        }
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? ", Reason: " : ", ").append(rest[i]);
        }
        return sb.toString();
    }
}
