package com.garsadex.sdk.sandbox.base.reflect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garsadex.sdk.sandbox.base.mirror.ActivityThread;
import com.garsadex.sdk.sandbox.base.mirror.clip.IClipboard;
import com.garsadex.sdk.sandbox.common.Garsadex_j.Garsadex_c.Garsadex_a.ClipboardDataText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefClassTest {

    @Test
    public void mirrorFieldsBindToTheRealMembersOrStayNull() {
        Object thread = ActivityThread.currentActivityThread.call();
        assertSame(RuntimeEnvironment.getActivityThread(), thread);
        assertNotNull(ActivityThread.mInstrumentation.get(thread));
        // Android 15's IClipboard calls take (..., package, attribution tag, user, device): no
        // family of the mirror has them, while the class is there
        assertNotNull(IClipboard.IClipboardC.TYPE);
        assertNull(IClipboard.IClipboardA.getPrimaryClip);
        assertNull(IClipboard.IClipboardC.setPrimaryClip);
        // a vendor class the device lacks
        assertNull(ClipboardDataText.clazz);
        assertNull(ClipboardDataText.getText);
    }
}
