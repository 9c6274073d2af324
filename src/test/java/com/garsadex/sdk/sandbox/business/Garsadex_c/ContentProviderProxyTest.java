package com.garsadex.sdk.sandbox.business.Garsadex_c;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.content.IContentProvider;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.sandbox.SandboxTestEnv;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderProxyTest {

    @Test
    public void theGatewaysFileIsolationKeepsTheExternalStorageDocumentsUnlisted() throws Throwable {
        SandboxTestEnv.start("{'SELF': {'file_operation': {'enable': 1, 'methods': {'getContentProvider': 0}}}}");
        SdkTestEnv.gateway.data.put("sandboxConfig", new Gson().fromJson(SandboxTestEnv.policy("{'fileIsolateEnable': 1}"), Map.class));
        List<Object[]> documentsCalls = new ArrayList<Object[]>();
        IContentProvider documents = SandboxTestEnv.service(IContentProvider.class, documentsCalls, null);
        ContentProviderHolder holder = new ContentProviderHolder(new ProviderInfo());
        holder.provider = documents;
        Object activityManager = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
        ReflectionHelpers.setField(activityManager, "mInstance",
                SandboxTestEnv.service(IActivityManager.class, new ArrayList<Object[]>(), holder));
        SandboxTestEnv.login();

        SandboxTestEnv.call(ReflectionHelpers.getField(activityManager, "mInstance"), "getContentProvider",
                "com.android.externalstorage.documents");
        SandboxTestEnv.call(holder.provider, "query", Uri.parse("content://com.android.externalstorage.documents/root/primary"));
        assertTrue("the documents provider is not asked", documentsCalls.isEmpty());
    }
}
