package com.garsadex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garsadex.gateway.Gateway;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.device.DeviceIdCacheManager;
import com.garsadex.sdk.entry.SFServerSelector;
import com.garsadex.ssl.AuthManager.sangforsdkmanager.SFMobileSDPManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: an SDP gateway stand-in, and the SDK started as the app starts it (through
 * SFMobileSDPManager) with listeners that record what reaches the app.
 */
public final class SdkTestEnv {
    public static Gateway gateway;
    public static volatile SFBaseMessage success, failure, progress, logout;
    public static volatile SFAuthType progressType;
    public static volatile ServerInfo serverInfo;
    public static volatile SFBaseMessage probeResult;
    public static SFMobileSDPManager manager;

    private static final SFAuthResultListener AUTH = new SFAuthResultListener() {
        public void onAuthFailed(SFBaseMessage message) {
            failure = message;
        }

        public void onAuthProgress(SFAuthType type, SFBaseMessage message) {
            progressType = type;
            progress = message;
        }

        public void onAuthSuccess(SFBaseMessage message) {
            success = message;
        }
    };
    private static final SFLogoutListener LOGOUT = new SFLogoutListener() {
        public void onLogout(SFLogoutType type, SFBaseMessage message) {
            logout = message;
        }
    };
    private static final SFServerSelector.Callback SELECTOR = new SFServerSelector.Callback() {
        public void onResult(SFBaseMessage result, ServerInfo info) {
            probeResult = result;
            serverInfo = info;
        }
    };

    private SdkTestEnv() {
    }

    /** A fresh SDP gateway, the SDK started and logged out, and nothing recorded. */
    public static SFMobileSDPManager start() throws Exception {
        if (gateway != null) {
            gateway.stop();
        }
        Map<String, Object> data = Gateway.loadData(null);
        data.put("serverType", "sdp");
        gateway = new Gateway(data).start();
        success = failure = progress = logout = probeResult = null;
        serverInfo = null;
        manager = SFMobileSDPManager.getInstance();
        // Each test is a fresh start of the app, but the SDK's singletons outlive a test in this
        // JVM: they are told they never started, so init runs as at the app's start.
        set(manager, "isSDKInit", false);
        set(SFSecuritySDKWrapperImpl.getInstance(), "initialized", false);
        set(SFSecuritySDKWrapperImpl.getInstance(), "securitySDK", null);
        set(DeviceIdCacheManager.getInstance(), "initialized", false);
        DeviceIdCacheManager.getInstance().clearCache();
        manager.init(RuntimeEnvironment.getApplication(), AUTH, LOGOUT, SELECTOR);
        return manager;
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    public static String url() {
        return gateway.url();
    }

    /** Logs alice in and waits for the app's success callback. */
    public static void login() throws Exception {
        manager.startPasswordAuth(url(), "alice", "alice-pass1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return success != null;
            }
        });
        success = null;
    }

    /** Logs out and waits for the app's logout callback. */
    public static void logout() throws Exception {
        logout = null;
        manager.sdpLogout();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return logout != null;
            }
        });
    }

    /** Runs the main looper until condition holds (5 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
    }
}
