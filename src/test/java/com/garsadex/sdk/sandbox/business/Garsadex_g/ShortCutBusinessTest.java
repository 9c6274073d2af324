package com.garsadex.sdk.sandbox.business.Garsadex_g;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Intent;

import com.garsadex.sdk.sandbox.SandboxTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortCutBusinessTest {

    @Test
    public void shortcutInstallBroadcastIsNotSent() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'shortcut': {'enable': 1, 'methods': {'broadcastIntentWithFeature': 2}}}}");
        List<Object[]> system = new ArrayList<Object[]>();
        Object singleton = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
        ReflectionHelpers.setField(singleton, "mInstance", SandboxTestEnv.service(IActivityManager.class, system, null));
        SandboxTestEnv.login();

        Object activityManager = ReflectionHelpers.callInstanceMethod(singleton, "get");
        SandboxTestEnv.call(activityManager, "broadcastIntentWithFeature", new Intent("com.android.launcher.action.INSTALL_SHORTCUT"));
        SandboxTestEnv.call(activityManager, "broadcastIntentWithFeature", new Intent("com.example.PING"));
        List<String> sent = new ArrayList<String>();
        for (Object[] call : system) {
            if ("broadcastIntentWithFeature".equals(call[0])) {
                sent.add(((Intent) ((Object[]) call[1])[2]).getAction());
            }
        }
        assertEquals("[com.example.PING]", sent.toString());
    }
}
