package com.garsadex.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.sdk.SdkTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdCacheManagerTest {
    @Test
    public void deviceIdIsKeptAcrossRestarts() throws Exception {
        SdkTestEnv.start();
        String id = DeviceIdCacheManager.getInstance().getCachedConf(DeviceIdCacheManager.CONF_KEY_UUID);
        assertTrue(id.length() > 0);

        // A restart: the memory cache is gone and a new inner SDK reads the native store again.
        SdkTestEnv.start();
        assertEquals(id, DeviceIdCacheManager.getInstance().getCachedConf(DeviceIdCacheManager.CONF_KEY_UUID));
    }
}
