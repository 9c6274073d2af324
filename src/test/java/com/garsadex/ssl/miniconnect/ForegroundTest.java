package com.garsadex.ssl.miniconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.miniconnect.activities.AboutActivity;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.widget.CustomDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tip that the VPN session has ended, over whatever screen is in front. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void aDroppedSessionIsToldOverTheScreenAndLeadsBackToTheStart() {
        // as in one process: the static Foreground follows this test's application
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(Foreground.get());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LoginStatusManager.isNeedShowDialog.set(true);
        Foreground.get().showDialog();
        shadowOf(Looper.getMainLooper()).idle();

        CustomDialogFragment tip = (CustomDialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("tag.show_tun_shutdown");
        assertNotNull(tip);
        assertEquals(about.getString(R.string.session_shutdown), ((TextView) tip.getDialog()
                .findViewById(R.id.tv_custom_dialog_text)).getText().toString());
        tip.getDialog().findViewById(R.id.btn_custom_dialog_positive).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
