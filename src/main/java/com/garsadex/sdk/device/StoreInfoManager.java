package com.garsadex.sdk.device;

import com.garsadex.sdk.Internal.GarsadexCore;

import java.io.File;

/**
 * Where the SDK keeps its local data: the "garsadex" folder of the app's files. The path is looked
 * up once and kept until clearCache.
 */
public class StoreInfoManager {
    private String localDataStorageDir = null;

    private StoreInfoManager() {
    }

    private static final class InstanceHolder {
        private static final StoreInfoManager INSTANCE = new StoreInfoManager();
    }

    public static StoreInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized String getLocalDataStorageDir() {
        if (localDataStorageDir == null) {
            File dir = new File(GarsadexCore.getContext().getFilesDir(), "garsadex");
            dir.mkdirs();
            localDataStorageDir = dir.getAbsolutePath();
        }
        return localDataStorageDir;
    }

    public synchronized void clearCache() {
        localDataStorageDir = null;
    }
}
