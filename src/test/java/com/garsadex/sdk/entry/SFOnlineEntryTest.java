package com.garsadex.sdk.entry;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Process;

import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SFOnlineEntryTest {
    @Test
    public void goingOnlineInAnotherProcessBringsThisOneOnline() throws Exception {
        final SFMobileSDPManager manager = SdkTestEnv.start();
        SdkTestEnv.login();
        SFSecuritySDKFactory.getInstance().getSecuritySDK().getOnlineEntry().changeOnlineState(SFOnlineState.ONLINE_STATE_OFFLINE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return manager.getAuthStatus() == SFAuthStatus.AuthStatusNone;
            }
        });

        Intent online = new Intent("com_garsadex_process_msg_action_online_state_chagne");
        online.addCategory("com_garsadex_online_msg_catagory");
        online.putExtra("key_is_online", true);
        online.putExtra("key_sfsdk_type", SFSDKType.SDK_TYPE_SDP.intValue());
        online.putExtra("key_process_id", Process.myPid() + 1);
        online.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(online);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return manager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk;
            }
        });
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());
    }
}
