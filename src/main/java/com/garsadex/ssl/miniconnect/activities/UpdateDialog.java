/*
 * Activity acting as an update prompt, showing the new version name and changelog read from static
 * DownloadKey fields. Confirm starts an APK download when a URL is set and then closes. Cancel
 * records the refusal on the UpdateMiniConnect singleton and closes. When UpdateKey.Updatelevel is
 * 3, the cancel button is hidden and the back key is swallowed, so only confirm closes the prompt.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.UpdateMiniConnect;
import com.garsadex.ssl.miniconnect.config.DownloadKey;
import com.garsadex.ssl.miniconnect.config.UpdateKey;
import com.garsadex.ssl.miniconnect.module.DownLoadUtil;

public class UpdateDialog extends AppCompatActivity {
    private TextView yes;// 确定按钮
    private TextView no;// 取消按钮
    private TextView tv_version;// 版本
    private TextView tv_changelog;// 版本升级信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_dialog);
        initView();
        initEvent();
    }

    private void initView() {
        yes = (TextView) findViewById(R.id.updatedialog_yes);
        no = (TextView) findViewById(R.id.updatedialog_no);
        tv_version = (TextView) findViewById(R.id.title);
        tv_changelog = (TextView) findViewById(R.id.updatedialog_text_changelog);
        // Level 3 removes cancel; onKeyDown applies the same level check to the back key.
        if (UpdateKey.Updatelevel == 3) {
            no.setVisibility(View.GONE);
        }

        tv_version.setText(getString(R.string.new_version));
        // Builds the text as label, then the version in parentheses, then the changelog on the
        // following line.
        tv_changelog.setText(
                getString(R.string.changeLog) + "(" + DownloadKey.newVersionName + ") :\n" + DownloadKey.changeLog);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (UpdateKey.Updatelevel == 3 && keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity stays open.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true for both null and "", so with no URL the prompt just
                // closes without downloading.
                if (!TextUtils.isEmpty(DownloadKey.apkUrl)) {
                    // Gets the application context because this activity finishes right after the
                    // download starts.
                    DownLoadUtil downUtil = new DownLoadUtil(getApplicationContext());
                    downUtil.downloadAPK(DownloadKey.apkUrl);
                }
                finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The refusal is stored on the singleton, not in this activity.
                UpdateMiniConnect.getInstance().setUserCancel(true);
                finish();
            }
        });
    }

}
