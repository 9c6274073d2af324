/*
 * Initialises the logger and, if asked, native crash capture writing into the logger's crash
 * directory; any exception during setup is printed, never rethrown.
 */
package com.garsadex.bugreport;

import android.content.Context;

import com.garsadex.bugreport.breakpad.BreakpadUtils;
import com.garsadex.bugreport.logger.Log;

public class BugReport {

    private static final String TAG = "BugReport";

    /**
     * Logging only; Breakpad stays off.
     */
    public static void initAll(Context context) {
        initAll(context, false);
    }

    public static void initAll(Context context, boolean enableBreakpad) {
        Log.info(TAG, "initAll");
        try {
            Log.init(context);

            String crashLogDir = Log.getCrashLogDir();
            if (enableBreakpad) {
                Log.info(TAG, "initBreakpad");
                // Colons become dashes, so app:remote is passed as app-remote.
                BreakpadUtils.initBreakpad(crashLogDir, Log.getProcessName(context).replace(':', '-'));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
