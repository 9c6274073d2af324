package com.garsadex.sdk;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SFUemSDKTest {
    private SFMobileSDPManager manager;

    private final Callable<Boolean> succeeded = new Callable<Boolean>() {
        public Boolean call() {
            return SdkTestEnv.success != null;
        }
    };
    private final Callable<Boolean> failed = new Callable<Boolean>() {
        public Boolean call() {
            return SdkTestEnv.failure != null;
        }
    };

    @Before
    public void setUp() throws Exception {
        manager = SdkTestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        if (manager.getAuthStatus() == SFAuthStatus.AuthStatusAuthOk) {
            SdkTestEnv.logout();
        }
    }

    @Test
    public void initBuildsTheRealWrapperForAnSdpServer() {
        SFSecuritySDK inner = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        assertNotNull(inner);
        assertEquals(SFSDKType.SDK_TYPE_SDP, inner.getSdkType());
        assertTrue(SFSecuritySDKWrapperImpl.getInstance().isSDPServer());
        assertEquals(SFSecuritySDK.getSdkVersion(), SFSecuritySDKWrapperImpl.getInstance().getSdkVersion());
    }

    @Test
    public void passwordLoginGoesOnlineAndAWrongPasswordIsRefused() throws Exception {
        manager.startPasswordAuth(SdkTestEnv.url(), "alice", "wrong-pass");
        await(failed);
        assertEquals(1101, SdkTestEnv.failure.mErrCode);
        assertEquals("User name or password is incorrect", SdkTestEnv.failure.mErrStr);
        assertEquals(SFAuthStatus.AuthStatusNone, manager.getAuthStatus());

        manager.startPasswordAuth(SdkTestEnv.url(), "alice", "alice-pass1");
        await(succeeded);
        assertEquals(0, SdkTestEnv.success.mErrCode);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());
        assertTrue(SdkTestEnv.gateway.log().toString().contains("alice online (SDP"));
    }

    @Test
    public void ticketOfTheLastLoginLogsInAgain() throws Exception {
        SdkTestEnv.login();
        SdkTestEnv.logout();
        assertTrue(manager.startTicketAuth());
        await(succeeded);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());
    }

    @Test
    public void thirdPartyCodeLogsIn() throws Exception {
        Map<String, String> info = new HashMap<>();
        info.put("authType", "auth/dingtalk");
        info.put("code", "dt-code-alice");
        manager.startThirdAuth(SdkTestEnv.url(), info);
        await(succeeded);
        assertEquals(SFAuthStatus.AuthStatusAuthOk, manager.getAuthStatus());
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        SdkTestEnv.login();
        SdkTestEnv.logout();
        assertEquals(0, SdkTestEnv.logout.mErrCode);
        assertEquals(SFAuthStatus.AuthStatusLogouted, manager.getAuthStatus());
        assertTrue(SdkTestEnv.gateway.sessions.isEmpty());
    }

    @Test
    public void sessionOfALoginLogsInAgain() throws Exception {
        SdkTestEnv.login();
        String session = SFSecuritySDKWrapperImpl.getInstance().getSession();
        assertTrue(session.length() > 0);
        SFSecuritySDKWrapperImpl.getInstance().startSessionAuth(SdkTestEnv.url(), session);
        await(succeeded);
        SFSecuritySDKWrapperImpl.getInstance().startSessionAuth(SdkTestEnv.url(), "not-a-session");
        await(failed);
        assertEquals(SFErrorCode.SF_ERROR_SESSION_INVALID.value(), SdkTestEnv.failure.mErrCode);
    }

    @Test
    public void tunnelStartsAndStopsWithItsStatusEvents() throws Exception {
        SdkTestEnv.login();
        final List<SFTunnelStatus> statuses = new CopyOnWriteArrayList<>();
        final SFBaseMessage[] started = new SFBaseMessage[1];
        final boolean[] stopped = new boolean[1];
        SFUemSDK.getInstance().getSFTunnel().registerTunnelStatusListener(new SFTunnelStatusListener() {
            public void onTunnelStatusChanged(SFTunnelStatus status) {
                statuses.add(status);
            }

            public void onTunnelStarted(SFBaseMessage message) {
                started[0] = message;
            }

            public void onTunnelStoped() {
                stopped[0] = true;
            }
        });
        SFUemSDK.getInstance().getSFTunnel().startTunnel();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return started[0] != null;
            }
        });
        assertEquals(0, started[0].mErrCode);
        assertEquals(Arrays.asList(SFTunnelStatus.TUNNEL_STATUS_CONNECTING, SFTunnelStatus.TUNNEL_STATUS_CONNECTED), statuses);

        SFUemSDK.getInstance().getSFTunnel().stopTunnel();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return stopped[0];
            }
        });
        assertEquals(SFTunnelStatus.TUNNEL_STATUS_DISCONNECTED, statuses.get(statuses.size() - 1));
        assertTrue(SdkTestEnv.gateway.log().toString().contains("SDP tunnel of alice down"));
    }
}
