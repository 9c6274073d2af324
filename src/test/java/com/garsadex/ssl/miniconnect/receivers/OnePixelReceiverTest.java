package com.garsadex.ssl.miniconnect.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garsadex.ssl.miniconnect.activities.OnePixelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keep-alive window that the application's receiver shows while the screen is off. */
@RunWith(RobolectricTestRunner.class)
public class OnePixelReceiverTest {

    @Test
    public void screenOffShowsTheOnePixelWindowAndScreenOnClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OnePixelActivity.class.getName(), started.getComponent().getClassName());
        OnePixelActivity window = Robolectric.buildActivity(OnePixelActivity.class, started).setup().get();
        assertEquals(1, window.getWindow().getAttributes().width);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isFinishing());
    }
}
