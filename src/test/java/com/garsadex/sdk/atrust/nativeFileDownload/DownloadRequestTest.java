package com.garsadex.sdk.atrust.nativeFileDownload;

import static com.garsadex.sdk.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsadex.sdk.SdkTestEnv;
import com.garsadex.sdk.atrust.nativeFileDownload.proxy.SdpDownloadFileProxy;
import com.garsadex.sdk.base.SFCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadRequestTest {
    @Test
    public void nativeDownloadWritesTheFileAndReportsProgress() throws Exception {
        SdkTestEnv.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apps.json");
        final List<Object[]> progress = new CopyOnWriteArrayList<>();
        final Object[][] result = new Object[1][];
        new SdpDownloadFileProxy(SdkTestEnv.url() + "/download/product/sslvpn/MiniConnect/AuthAppsInfo.json", file.getPath(), new SFCallback() {
            public void invoke(Object... args) {
                result[0] = args;
            }
        }, new SFCallback() {
            public void invoke(Object... args) {
                progress.add(args);
            }
        }).startDownload();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals(200, result[0][0]);
        assertNull(result[0][1]);
        assertEquals(file.getPath(), result[0][2]);
        Object[] last = progress.get(progress.size() - 1);
        assertEquals(file.length(), last[0]);
        assertEquals(last[1], last[0]);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("authAppInfo"));
    }
}
