package com.garsadex.sdk.entry;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SFServerSelectorTest {
    private final Callable<Boolean> answered = new Callable<Boolean>() {
        public Boolean call() {
            return SdkTestEnv.probeResult != null;
        }
    };

    @Test
    public void probeFindsTheSdpServerAndReportsAnUnreachableOne() throws Exception {
        SFMobileSDPManager manager = SdkTestEnv.start();
        manager.getServerType(SdkTestEnv.url());
        await(answered);
        assertEquals(SFSDKType.SDK_TYPE_SDP, SdkTestEnv.serverInfo.type);

        SdkTestEnv.probeResult = null;
        manager.getServerType("https://127.0.0.1:1");
        await(answered);
        assertNull(SdkTestEnv.serverInfo);
        assertEquals(SFErrorCode.SF_ERROR_CONNECT_FAILED.value(), SdkTestEnv.probeResult.mErrCode);
    }
}
