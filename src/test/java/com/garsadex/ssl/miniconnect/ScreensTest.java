package com.garsadex.ssl.miniconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.customviews.PhotoViewActivity;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.ChallengeMessage;
import com.garsadex.ssl.ChangePswMessage;
import com.garsadex.ssl.SmsMessage;
import com.garsadex.ssl.miniconnect.activities.AboutActivity;
import com.garsadex.ssl.miniconnect.activities.DisclaimerActivity;
import com.garsadex.ssl.miniconnect.activities.ExportLogActivity;
import com.garsadex.ssl.miniconnect.activities.LogActivity;
import com.garsadex.ssl.miniconnect.activities.LoginActivity;
import com.garsadex.ssl.miniconnect.activities.LoginHelpActivity;
import com.garsadex.ssl.miniconnect.activities.PermissionApplyActivity;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackHistoryActivity;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Every screen opens with its layout, texts and art. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_top_title)).getText().toString();
    }

    @Test
    public void theScreensOpenWithTheirTitlesAndRows() {
        AboutActivity about = open(AboutActivity.class, null);
        assertEquals(about.getString(R.string.about), title(about));
        assertTrue(((ListView) about.findViewById(R.id.mlv)).getAdapter().getCount() > 0);
        assertEquals(about.getString(R.string.disclaimer), title(open(DisclaimerActivity.class, null)));
        assertEquals(about.getString(R.string.log), title(open(LogActivity.class, null)));
        assertEquals(about.getString(R.string.help_and_feedback), title(open(LoginHelpActivity.class, null)));
        assertEquals(about.getString(R.string.feedback), title(open(FeedBackActivity.class, null)));
        assertEquals(about.getString(R.string.feedback_history), title(open(FeedBackHistoryActivity.class, null)));
        ExportLogActivity exportLog = open(ExportLogActivity.class, null);
        assertEquals(about.getString(R.string.log_first_time),
                ((TextView) exportLog.findViewById(R.id.tv_settings_log_about)).getText().toString());
        assertNotNull(open(PermissionApplyActivity.class, null).findViewById(R.id.tv_apply_batter));

        UserHomeActivity home = open(UserHomeActivity.class, null);
        ListView rows = home.findViewById(R.id.mlv);
        assertEquals(home.getString(R.string.network_check),
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void thePhotoViewShowsThePicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PhotoViewActivity activity = open(PhotoViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhotoViewActivity.class).putExtra(PhotoViewActivity.PHOTO_KEY, png.getPath()));
        ImageView photo = activity.findViewById(R.id.photoPreView);
        for (int i = 0; i < 100 && !(photo.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void eachSecondFactorOfTheLoginAsksInItsOwnDialog() {
        LoginActivity login = open(LoginActivity.class, null);
        int[] types = {1, 2, 6, 7, 18, 22};
        BaseMessage[] messages = {new BaseMessage(), new SmsMessage(), new ChallengeMessage(),
                new BaseMessage(), new ChangePswMessage(), new BaseMessage()};
        int[] fields = {R.id.et_password, R.id.et_verficationCode, R.id.et_authAnswer, R.id.et_dynamicToken,
                R.id.et_renewpwd, R.id.et_graphCode};
        for (int i = 0; i < types.length; i++) {
            login.onLoginProcess(types[i], messages[i]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull("tfaType " + types[i], dialog.findViewById(fields[i]));
        }
        login.onLoginProcess(2, new SmsMessage());
        AlertDialog sms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.str_not_get_phone_number),
                ((TextView) sms.findViewById(R.id.tv_tel)).getText().toString());
    }
}
