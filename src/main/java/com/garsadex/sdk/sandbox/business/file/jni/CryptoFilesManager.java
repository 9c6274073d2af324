package com.garsadex.sdk.sandbox.business.file.jni;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;

import java.io.File;

/**
 * The sandbox's files. Before Android 11 the isolated files of an app lay in the shared storage
 * under garsadex/sandbox/&lt;package&gt;; from Android 11 on they lie in the app's own external
 * files directory "sandbox", and the old ones are moved there once.
 */
public final class CryptoFilesManager {
    private static final String TAG = "CryptoFilesManager";
    private static final CryptoFilesManager INSTANCE = new CryptoFilesManager();

    private boolean migrating = false;
    private boolean migrateFailed = false;

    private CryptoFilesManager() {
    }

    public static CryptoFilesManager getInstance() {
        return INSTANCE;
    }

    public static boolean checkPackageInstalled(String packageName) {
        try {
            GarsadexCore.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Makes the directory and its parents, straight on the file system. */
    public boolean makeDirectoryDirect(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        boolean made = dir.isDirectory() || dir.mkdirs();
        SandboxLog.info(TAG, "makeDirectoryDirect " + path + ": " + made);
        return made;
    }

    public boolean isNeedConversionDataOnAndroid11(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        File[] old = legacyDir(context).listFiles();
        return old != null && old.length > 0;
    }

    /**
     * Waits while a move of the old files runs.
     *
     * @param failIfRunning answer false at once rather than wait
     * @return false when the move failed (or runs, with failIfRunning)
     */
    public synchronized boolean waitingMigratingIfNeed(boolean failIfRunning) {
        while (migrating) {
            if (failIfRunning) {
                return false;
            }
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return !migrateFailed;
    }

    /** Moves the files of the old directory into the new one. */
    public void doConVersionDataAndMigrate(Context context) {
        if (!isNeedConversionDataOnAndroid11(context)) {
            return;
        }
        synchronized (this) {
            migrating = true;
        }
        boolean ok = true;
        File target = context.getExternalFilesDir("sandbox");
        File source = legacyDir(context);
        File[] files = source.listFiles();
        if (target == null || files == null || !makeDirectoryDirect(target.getPath())) {
            ok = false;
        } else {
            for (File file : files) {
                if (!file.renameTo(new File(target, file.getName()))) {
                    SandboxLog.error(TAG, "migrate failed", file.getPath());
                    ok = false;
                }
            }
            source.delete();
        }
        synchronized (this) {
            migrating = false;
            migrateFailed = !ok;
            notifyAll();
        }
        SandboxLog.info(TAG, "sandbox data migrated: " + ok);
    }

    private static File legacyDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "garsadex/sandbox/" + context.getPackageName());
    }
}
