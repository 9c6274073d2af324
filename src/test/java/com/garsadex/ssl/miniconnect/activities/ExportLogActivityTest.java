package com.garsadex.ssl.miniconnect.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.config.ServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportLogActivityTest {
    private Gateway mGateway;

    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        mGateway.stop();
    }

    @Test
    public void aSubmittedLogShowsTheIdTheServerGaveIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mGateway = new Gateway(Gateway.loadData(null)).start();
        System.setProperty(ServerConfig.SERVER_PROPERTY, mGateway.url());
        ExportLogActivity activity = Robolectric.buildActivity(ExportLogActivity.class).setup().get();
        TextView tips = activity.findViewById(R.id.tv_settings_log_about);

        activity.findViewById(R.id.re_settings_log_submit).performClick();
        for (int i = 0; i < 250 && !tips.getText().toString().matches(".* / \\d+"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tips.getText().toString(), tips.getText().toString().matches(".* / \\d+"));
    }
}
