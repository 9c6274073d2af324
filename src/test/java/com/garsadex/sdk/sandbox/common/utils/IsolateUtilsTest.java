package com.garsadex.sdk.sandbox.common.utils;

import static com.garsadex.sdk.sandbox.common.utils.IsolateUtils.IsolateEvent.ISOLATE_EVENT_PASTEBOARD_IN;
import static com.garsadex.sdk.sandbox.common.utils.IsolateUtils.IsolateEvent.ISOLATE_EVENT_SHARE_OUT;
import static com.garsadex.sdk.sandbox.common.utils.IsolateUtils.isIsolateForEvent;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.SandboxTestEnv;
import com.garsadex.sdk.sandbox.business.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IsolateUtilsTest {

    @Test
    public void isolationLevelsDecideShareOutAndPasteIn() {
        ReflectionHelpers.setStaticField(SandboxManager.class, "sSandboxManager", null);
        SandboxManager.setContext(RuntimeEnvironment.getApplication());
        // share restriction and clipboard restriction (any mode but 15) on: high; one: middle; none: low
        ConfigManager.updatePolicy(SandboxTestEnv.policy("{'high': {'share_restriction': {'enable': 1}},"
                + " 'share.only': {'share_restriction': {'enable': 1}, 'clipboard': {'mode': 15}},"
                + " 'clip.only': {}, 'low': {'clipboard': {'mode': 15}}}"));

        own("{'share_restriction': {'enable': 1}}");
        assertTrue(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "low"));
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "high"));
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_PASTEBOARD_IN, "high"));

        own("{'share_restriction': {'enable': 1}, 'clipboard': {'mode': 15}}");
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "share.only"));
        // an app without a policy is low, whatever app was asked about before it
        assertTrue(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "no.such.app"));
        assertTrue(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "clip.only"));

        own("{'clipboard': {'mode': 15}}");
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_SHARE_OUT, "low"));
        assertTrue(isIsolateForEvent(ISOLATE_EVENT_PASTEBOARD_IN, "high"));
        assertTrue(isIsolateForEvent(ISOLATE_EVENT_PASTEBOARD_IN, "clip.only"));
        assertFalse(isIsolateForEvent(ISOLATE_EVENT_PASTEBOARD_IN, "low"));
    }

    private static void own(String policy) {
        com.garsadex.sdk.sandbox.Garsadex_d.PolicyParser.getInstance().parse(SandboxTestEnv.policy(policy), true);
    }
}
