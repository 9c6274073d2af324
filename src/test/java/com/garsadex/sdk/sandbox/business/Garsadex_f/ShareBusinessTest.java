package com.garsadex.sdk.sandbox.business.Garsadex_f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;

import com.garsadex.sdk.sandbox.SandboxTestEnv;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareBusinessTest {

    @Test
    public void launchSharedFromAnAppOffLimitsShowsDisallowShare() throws Exception {
        SandboxTestEnv.start("{'SELF': {'share_restriction': {'enable': 1, 'methods': {'newActivity': 0}}}}");
        SandboxTestEnv.login();
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();

        Intent shared = new Intent(Intent.ACTION_SEND);
        ShareSourceExtra.putSource(shared, "com.other.app");
        assertTrue(instrumentation.newActivity(getClass().getClassLoader(), Activity.class.getName(), shared)
                instanceof DisallowShareActivity);
        assertSame(Activity.class, instrumentation.newActivity(getClass().getClassLoader(), Activity.class.getName(),
                new Intent(Intent.ACTION_SEND)).getClass());

        // the app puts an Instrumentation of its own over the sandbox's, calling it on; the sandbox hooks in again
        final Instrumentation sandbox = instrumentation;
        Instrumentation app = new Instrumentation() {
            @Override
            public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException,
                    IllegalAccessException, ClassNotFoundException {
                return sandbox.newActivity(cl, className, intent);
            }
        };
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", app);
        com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub.getInstance();
        shared = new Intent(Intent.ACTION_SEND);
        ShareSourceExtra.putSource(shared, "com.other.app");
        assertTrue(app.newActivity(getClass().getClassLoader(), Activity.class.getName(), shared)
                instanceof DisallowShareActivity);
        ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInstrumentation", sandbox);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queriesListOnlyAppsItMayShareWith() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'share_restriction': {'enable': 1, 'methods': {'queryIntentActivities': 0}}},"
                + " 'com.secure.app': {'share_restriction': {'enable': 1}}}");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ReflectionHelpers.setField(pm, "mPM", SandboxTestEnv.service(IPackageManager.class, new ArrayList<Object[]>(),
                new Callable<Object>() {
                    public Object call() {
                        return new ParceledListSlice<ResolveInfo>(new ArrayList<ResolveInfo>(Arrays.asList(
                                target("com.secure.app"), target("com.plain.app"))));
                    }
                }));
        SandboxTestEnv.login();

        Object found = SandboxTestEnv.call(ReflectionHelpers.getField(pm, "mPM"), "queryIntentActivities", new Intent(Intent.ACTION_SEND));
        List<ResolveInfo> list = ((ParceledListSlice<ResolveInfo>) found).getList();
        assertEquals(1, list.size());
        assertEquals("com.secure.app", list.get(0).activityInfo.packageName);
    }

    private static ResolveInfo target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        return info;
    }
}
