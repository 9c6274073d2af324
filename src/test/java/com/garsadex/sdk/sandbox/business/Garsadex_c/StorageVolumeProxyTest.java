package com.garsadex.sdk.sandbox.business.Garsadex_c;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.os.Process;
import android.os.storage.IStorageManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.garsadex.sdk.sandbox.SandboxTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StorageVolumeProxyTest {

    @Test
    public void removableVolumesAreHidden() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'file_operation': {'enable': 1, 'methods': {'hook_all': 0}}}}");
        StorageVolume internal = new StorageVolumeBuilder("emulated", new File("/storage/emulated/0"), "Internal",
                Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build();
        StorageVolume card = new StorageVolumeBuilder("sd", new File("/storage/0A0B-0C0D"), "SD card",
                Process.myUserHandle(), "mounted").setIsRemovable(true).build();
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        ReflectionHelpers.setField(storage, "mStorageManager", SandboxTestEnv.service(IStorageManager.class,
                new ArrayList<Object[]>(), new StorageVolume[]{internal, card}));
        SandboxTestEnv.login();

        Object volumes = SandboxTestEnv.call(ReflectionHelpers.getField(storage, "mStorageManager"), "getVolumeList");
        assertArrayEquals(new StorageVolume[]{internal}, (StorageVolume[]) volumes);
    }
}
