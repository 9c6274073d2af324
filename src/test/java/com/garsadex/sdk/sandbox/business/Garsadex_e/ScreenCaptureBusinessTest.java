package com.garsadex.sdk.sandbox.business.Garsadex_e;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import com.garsadex.sdk.SFSecuritySDKWrapperImpl;
import com.garsadex.sdk.sandbox.SandboxTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureBusinessTest {

    @Test
    public void policySecuresTheTopWindowAndReleasesIt() throws Exception {
        SandboxTestEnv.start("{'SELF': {'capture_screen': {'enable': 1, 'methods': {'hook_all': 0}}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SandboxTestEnv.login();
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        SFSecuritySDKWrapperImpl.getInstance().updatePolicy(
                SandboxTestEnv.policy("{'SELF': {'capture_screen': {'enable': 0, 'methods': {'hook_all': 0}}}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
