package com.garsadex.sdk.entry;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SFMultiProcessesEntryTest {
    private static Intent topic(String topic, String flag) {
        Intent intent = new Intent("com_garsadex_action_multi_process_pro");
        intent.addCategory("com_garsadex_category_multi_process_pro");
        intent.putExtra("key_topic", topic);
        intent.putExtra("key_process_id", Process.myPid() + 1);
        intent.putExtra("key_send_from_main_process", true);
        intent.putExtra("key_send_encode_flag", flag);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return intent;
    }

    @Test
    public void logoutFromAnotherProcessIsTakenOnlyWithTheAppsOwnFlag() throws Exception {
        final SFMobileSDPManager manager = SdkTestEnv.start();
        SdkTestEnv.login();
        RuntimeEnvironment.getApplication().sendBroadcast(topic("logout", "0011223344556677.forged"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());

        // Another process of the app makes its flag with the key the app's processes share.
        Field entryField = com.garsadex.sdk.SFSecuritySDK.class.getDeclaredField("mMultiProcessesEntry");
        entryField.setAccessible(true);
        SFMultiProcessesEntry entry = (SFMultiProcessesEntry) entryField.get(com.garsadex.sdk.SFSecuritySDKFactory.getInstance().getSecuritySDK());
        Method flag = SFMultiProcessesEntry.class.getDeclaredMethod("getBroadcastEncodeFlag", long.class);
        flag.setAccessible(true);
        RuntimeEnvironment.getApplication().sendBroadcast(topic("logout", (String) flag.invoke(entry, entry.mNativePtr)));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return SdkTestEnv.logout != null;
            }
        });
        assertEquals(SFAuthStatus.AuthStatusLogouted, manager.getAuthStatus());
    }
}
