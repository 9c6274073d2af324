/*
 * Starts native crash capture for a directory and a process name. initBreakpad rejects a null path
 * or name, swaps colons in the name for dashes, creates the directory, then hands both to the
 * native init. init(Context) builds the directory from external storage and the package name and
 * sends it through that same route.
 */
package com.garsadex.bugreport.breakpad;

import android.content.Context;
import android.os.Environment;

import com.garsadex.bugreport.logger.Log;

public class BreakpadUtils {

    private static final String TAG = "java_" + BreakpadUtils.class.getSimpleName();

    private static String mCrashLogDir;
    private static String mLogRootDir;
    private static String mProcessLogDir;
    private static String mProcessName;
    private static String mPackageName;

    private native static void init(String path, String processName);

    public static void initBreakpad(final String path, final String processName) {
        // A null path or name logs an error and skips native setup completely.
        if (path == null) {
            Log.error(TAG, "path is null.");
            return;
        }
        if (processName == null) {
            Log.error(TAG, "processName is null.");
            return;
        }
        String validProcessName = processName;
        if (validProcessName.contains(":")) {
            validProcessName = processName.replace(':', '-');
        }

        Log.createDir(path);
        init(path, validProcessName);
    }

    /**
     * Crash dumps go to external storage under /garsadex/sdklog/<package>/crash/.
     */
    public static void init(Context context) {
        mProcessName = Log.getProcessName(context);
        mPackageName = context.getPackageName();
        // For package com.example.app the root is <external
        // storage>/garsadex/sdklog/com.example.app.
        mLogRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsadex/sdklog/" + mPackageName;
        mProcessLogDir = mLogRootDir + "/process/";
        mCrashLogDir = mLogRootDir + "/crash/";
        initBreakpad(mCrashLogDir, mProcessName);
    }
}
