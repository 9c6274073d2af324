package com.garsadex.ssl.miniconnect.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.LogActivity;
import com.garsadex.ssl.miniconnect.config.ServerConfig;
import com.garsadex.ssl.miniconnect.feedback.bean.FeedBackItem;
import com.garsadex.ssl.miniconnect.feedback.bean.ImageItem;
import com.garsadex.ssl.miniconnect.feedback.model.FeedBackModel;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Feedback and log sharing: what the user sends reaches the report server, and is kept. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private Gateway mGateway;

    @Before
    public void setUp() throws Exception {
        mGateway = new Gateway(Gateway.loadData(null)).start();
        System.setProperty(ServerConfig.SERVER_PROPERTY, mGateway.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
        mGateway.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void aFeedbackIsUploadedWithTheLogAndListedInTheHistory() throws Exception {
        // the user taps the screen: touch mode
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // the host answers Activity.getCurrentFocus from a field of its own: it is told the window's focus
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        // the problem time's picker, as the first tap on the screen
        activity.findViewById(R.id.problemTimeLine).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) activity.findViewById(R.id.problemTv)).setText("VPN drops every hour");
        activity.findViewById(R.id.submit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.feedback_success).getVisibility() == View.VISIBLE;
            }
        });
        String shown = ((TextView) activity.findViewById(R.id.feedback_log_number)).getText().toString();
        assertTrue(shown, shown.matches(".*: \\d+"));

        FeedBackHistoryActivity history = Robolectric.buildActivity(FeedBackHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.feed_history_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aFeedbackKeepsResizedCopiesOfThePhotosNotTheUsersOriginals() throws Exception {
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        original.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(original);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        final String[] result = new String[1];
        new FeedBackModel(new FeedBackModel.FeedBackListener() {
            public void feedBack(boolean isSuccess, String ticketNo) {
                result[0] = isSuccess + ":" + ticketNo;
            }
        }).submitFeedBack(Collections.<String>emptyList(), "2026-12-17 10:00", "slow", 
                Collections.singletonList(new ImageItem(original.getPath())), "");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertTrue(result[0], result[0].startsWith("true:"));
        String stored = FeedBackManager.getInstance().getFeedBackLocalData();
        FeedBackItem item = new com.google.gson.Gson().fromJson(stored, com.garsadex.ssl.miniconnect.feedback.bean.FeedBackData.class)
                .getFeedBackData().get(0);
        assertFalse(item.getProblemPhotos().contains(original.getPath()));
        assertTrue(new File(item.getProblemPhotos().get(0)).exists());
        assertTrue(original.exists());

        // a photo deleted since it was picked fails the feedback instead of leaving it waiting
        result[0] = null;
        new FeedBackModel(new FeedBackModel.FeedBackListener() {
            public void feedBack(boolean isSuccess, String ticketNo) {
                result[0] = isSuccess + ":" + ticketNo;
            }
        }).submitFeedBack(Collections.<String>emptyList(), "2026-12-17 10:05", "slow",
                Collections.singletonList(new ImageItem(new File(original.getParentFile(), "deleted.jpg").getPath())), "");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        assertEquals("false:null", result[0]);
    }

    @Test
    public void theLogIsSharedAsAZipThroughTheFileProvider() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.provider_file_authorities), uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("_MiniConnect.log.zip"));
        assertNotNull(RuntimeEnvironment.getApplication());
    }
}
