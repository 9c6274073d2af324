package com.garsadex.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The current process's name; the main process is the one named after the package.
 */
public final class ProcessCompat {
    private static volatile String processName = null;

    private ProcessCompat() {
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getProcessName());
    }

    /**
     * Read once: from the platform on Android 9 and later, else from /proc/self/cmdline. Empty
     * when neither gives it.
     */
    public static String getProcessName() {
        if (processName == null) {
            String name = null;
            if (Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            }
            if (name == null) {
                name = readCmdline();
            }
            processName = name;
        }
        return processName;
    }

    private static String readCmdline() {
        byte[] buffer = new byte[256];
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            int length = in.read(buffer);
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
