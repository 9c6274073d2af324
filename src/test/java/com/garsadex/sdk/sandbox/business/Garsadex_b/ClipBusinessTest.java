package com.garsadex.sdk.sandbox.business.Garsadex_b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.IClipboard;

import com.garsadex.sdk.sandbox.SandboxTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipBusinessTest {

    @Test
    public void copyStaysInTheAppAndLeavesCutToTheConfiguredLength() throws Exception {
        SandboxTestEnv.start("{'SELF': {'clipboard': {'enable': 1, 'mode': 0, 'maxLength': 4, 'methods': {'hook_all': 0}}}}");
        Context app = RuntimeEnvironment.getApplication();
        ClipboardManager manager = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        List<Object[]> system = new ArrayList<Object[]>();
        ReflectionHelpers.setField(manager, "mService", SandboxTestEnv.service(IClipboard.class, system, null));
        SandboxTestEnv.login();

        IClipboard clipboard = ReflectionHelpers.getField(manager, "mService");
        ClipData copy = ClipData.newPlainText("note", "secret text");
        clipboard.setPrimaryClip(copy, app.getPackageName(), null, 0, 0);
        assertEquals("secret text", clipboard.getPrimaryClip(app.getPackageName(), null, 0, 0).getItemAt(0).getText());
        for (Object[] call : system) {
            assertNotEquals("setPrimaryClip", call[0]);
        }
        assertEquals("secr", ClipBusiness.getInstance(null).filterClipData(copy).getItemAt(0).getText().toString());

        // the secure clipboard takes requests and copies only from apps that hold its permission
        int secure = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            String action = receiver.getIntentFilter().getAction(0);
            if (action.endsWith("SECURE_CLIPBOARD_DATA") || action.endsWith("SECURE_CLIPBOARD_CHANGED")) {
                assertEquals(action, "com.garsadex.permission.SECURE_CLIPBOARD", receiver.broadcastPermission);
                secure++;
            }
        }
        assertEquals(3, secure);
    }
}
