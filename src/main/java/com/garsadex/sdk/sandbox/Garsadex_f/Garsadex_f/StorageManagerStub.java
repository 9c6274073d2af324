package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f;

import android.content.Context;
import android.os.storage.StorageManager;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * Hooks the storage service (IStorageManager, "mount"): its proxy is the app's StorageManager's
 * service and the binder the volume queries get.
 */
public class StorageManagerStub extends ProxyStub {
    private static final String SERVICE = "mount";
    private static StorageManagerStub instance;

    private StorageManagerStub() {
    }

    /** @return the stub, its proxy in place */
    public static StorageManagerStub getInstance() {
        synchronized (StorageManagerStub.class) {
            if (instance == null) {
                instance = new StorageManagerStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    private static StorageManager manager() {
        return (StorageManager) SandboxManager.getContext().getSystemService(Context.STORAGE_SERVICE);
    }

    @Override
    protected Object current() throws Exception {
        return field(StorageManager.class, "mStorageManager").get(manager());
    }

    @Override
    protected void install(Object obj) throws Exception {
        field(StorageManager.class, "mStorageManager").set(manager(), obj);
        cacheService(SERVICE, obj);
    }
}
