package com.garsadex.sdk.Garsadex_c.Garsadex_a;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's local data.
 */
public class DataCleaner {
    private final Context context;

    public DataCleaner(Context context) {
        this.context = context;
    }

    /**
     * Deletes what the app stored: its files, caches, databases and preferences. Native libraries
     * stay.
     */
    public void clearAppData() {
        File dataDir = context.getFilesDir().getParentFile();
        File[] children = dataDir == null ? null : dataDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!"lib".equals(child.getName())) {
                    delete(child);
                }
            }
        }
        delete(context.getExternalCacheDir());
    }

    private static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
