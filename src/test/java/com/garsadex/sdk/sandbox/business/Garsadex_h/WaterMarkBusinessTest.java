package com.garsadex.sdk.sandbox.business.Garsadex_h;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.InputChannel;
import android.view.InsetsSourceControl;
import android.view.InsetsState;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.garsadex.sdk.sandbox.SandboxTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkBusinessTest {

    @Test
    public void windowAddedGetsTheWatermarkOnTop() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'water_mark': {'enable': 1, 'content': 'alice', 'methods': {'addToDisplayAsUser': 0}}}}");
        SandboxTestEnv.login();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        // the window is added through the session, as ViewRootImpl.setView adds it
        Object session = ReflectionHelpers.getStaticField(WindowManagerGlobal.class, "sWindowSession");
        SandboxTestEnv.call(session, "addToDisplayAsUser", ReflectionHelpers.getField(decor.getViewRootImpl(), "mWindow"),
                activity.getWindow().getAttributes(), new InsetsState(), new InputChannel(), new InsetsSourceControl.Array(),
                new Rect(), new float[1]);
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof WaterMarkView);
    }
}
