/*
 * Loads the "file_operation" config and registers one StorageVolumeStubHook on the storage manager
 * stub. That hook reads its on/off switch from mFileConfig here.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import com.garsadex.sdk.sandbox.business.ConfigManager;

/**
 * 对存储卷查询接口做代理，过滤掉可移除的存储卷
 */
public class StorageVolumeProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f.StorageManagerStub mStorageVolumeStub;

    com.garsadex.sdk.sandbox.config.FileOperationConfig mFileConfig;

    public StorageVolumeProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_f.StorageManagerStub storageVolumeStub) {
        mStorageVolumeStub = storageVolumeStub;
        mFileConfig = (com.garsadex.sdk.sandbox.config.FileOperationConfig) ConfigManager.getConfig(
            "file_operation");
    }

    @Override
    public void registerHooks() {
        // A null stub is logged as an error and no hook is added.
        if (mStorageVolumeStub == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "mStorageVolumeStub is NULL");
            return;
        }
        mStorageVolumeStub.addHook(new StorageVolumeStubHook(this));
    }

    private static final String TAG = "StorageVolumeProxy";
}
