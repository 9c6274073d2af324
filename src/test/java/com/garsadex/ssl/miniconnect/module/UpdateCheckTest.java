package com.garsadex.ssl.miniconnect.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.VpnTestEnv;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.activities.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

/** The update check at the start, against the version the server offers. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Gateway gateway = VpnTestEnv.GATEWAY;

    @After
    public void tearDown() throws Exception {
        VpnTestEnv.tearDown();
    }

    @Before
    public void setUp() {
        VpnTestEnv.setUp();
    }

    /** Starts the app with the server offering versions min..newest; the update dialog it opens, or null. */
    @SuppressWarnings("unchecked")
    private Intent start(long min, long newest) throws Exception {
        Map<String, Object> update = (Map<String, Object>) gateway.data.get("update");
        update.put("minVersionCode", min);
        update.put("newVersionCode", newest);
        final int checks = gateway.log().size();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] dialog = new Intent[1];
        VpnTestEnv.await(5000, new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                    if (i.getComponent().getClassName().equals(UpdateDialog.class.getName())) {
                        dialog[0] = i;
                    }
                }
                return dialog[0] != null;
            }
        });
        return dialog[0];
    }

    @Test
    public void theSameVersionOffersNothingAndOneBelowTheMinimumForcesTheUpdate() throws Exception {
        assertNull(start(1, 13));

        UpdateDialog forced = Robolectric.buildActivity(UpdateDialog.class, start(14, 14)).setup().get();
        assertEquals(View.GONE, forced.findViewById(R.id.updatedialog_no).getVisibility());
        forced.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(forced.isFinishing());
    }
}
