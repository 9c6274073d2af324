package com.garsadex.ssl.service.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    @Test
    public void settingsAreKeptPerAddressAndTheSessionForAll() {
        SettingManager.destoryObject();
        SettingManager sm = SettingManager.getInstance();
        sm.set("settings.userName", "nobody");
        assertNull(sm.get("settings.userName"));

        sm.setGlobalValue(SettingManager.GLOBAL_URL_KEY, "https://a.example");
        sm.set("settings.userName", "alice");
        sm.set("settings.login.count", 3);
        sm.set(SettingManager.TWFID_TWFID, "tw-1");
        sm.setGlobalValue(SettingManager.GLOBAL_URL_KEY, "https://b.example");
        assertNull(sm.get("settings.userName"));
        assertEquals("tw-1", sm.getString(SettingManager.TWFID_TWFID, ""));
        sm.set("settings.userName", "bob");

        sm.setGlobalValue(SettingManager.GLOBAL_URL_KEY, "https://a.example");
        assertEquals("alice", sm.getString("settings.userName", null));
        assertEquals(3, sm.getInt("settings.login.count", 0));
        assertEquals(7, sm.getInt("settings.userName", 7));

        // at most MAX_SETTING_COUNT addresses are kept; a new one pushes out the oldest
        for (int i = 0; i < SettingManager.MAX_SETTING_COUNT; i++) {
            sm.setGlobalValue(SettingManager.GLOBAL_URL_KEY, "https://n" + i + ".example");
            sm.set("settings.userName", "u" + i);
        }
        assertEquals(SettingManager.MAX_SETTING_COUNT, sm.getSettingCount());
    }
}
