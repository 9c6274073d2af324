package com.garsadex.sdk.sandbox.business.Garsadex_h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.InputChannel;
import android.view.InsetsSourceControl;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.sandbox.SandboxTestEnv;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.WaterMarkConfig;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkBusinessTest {

    @Test
    public void windowAddedGetsTheWatermarkOnTop() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'water_mark': {'enable': 1, 'content': 'alice', 'methods': {'addToDisplayAsUser': 0}}}}");
        SandboxTestEnv.login();
        assertTrue(topOfAddedWindow() instanceof WaterMarkView);
    }

    @Test
    public void theWatermarkComesBackWhenALaterPolicyTurnsItOnAgain() throws Throwable {
        String policy = "{'SELF': {'water_mark': {'enable': %d, 'content': 'alice', 'methods': {'addToDisplayAsUser': 0}}}}";
        SandboxTestEnv.start(String.format(policy, 1));
        SandboxTestEnv.login();
        for (int enable : new int[]{0, 1}) {
            // the policy of the next login
            SdkTestEnv.logout();
            SdkTestEnv.gateway.data.put("sandboxPolicy", new Gson().fromJson(SandboxTestEnv.policy(String.format(policy, enable)), Map.class));
            SdkTestEnv.login();
            final boolean on = enable == 1;
            SdkTestEnv.await(new Callable<Boolean>() {
                public Boolean call() {
                    return ((WaterMarkConfig) ConfigManager.getConfig("water_mark")).isWaterMarkEnabled() == on
                            && (ReflectionHelpers.getField(WaterMarkBusiness.getInstance(), "provider") != null) == on;
                }
            });
        }
        WaterMarkProvider provider = ReflectionHelpers.getField(topOfAddedWindow(), "provider");
        assertEquals("alice", ReflectionHelpers.getField(provider, "text"));
    }

    /** An activity's window, added through the session as ViewRootImpl.setView adds it: its top view. */
    private static View topOfAddedWindow() throws Throwable {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Object session = ReflectionHelpers.getStaticField(WindowManagerGlobal.class, "sWindowSession");
        SandboxTestEnv.call(session, "addToDisplayAsUser", ReflectionHelpers.getField(decor.getViewRootImpl(), "mWindow"),
                activity.getWindow().getAttributes(), new InsetsState(), new InputChannel(), new InsetsSourceControl.Array(),
                new Rect(), new float[1]);
        return decor.getChildAt(decor.getChildCount() - 1);
    }
}
