package com.garsadex.sdk.sso;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.sdk.sso.Garsadex_i.Garsadex_b.CustomDialog;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;

/**
 * Asks for the recording's code (shown where the recording was opened) and checks it with the
 * recording server: a known code is kept as "rand_code" and reported as passed; cancel reports
 * not passed.
 */
public class SSOVerifyCode {
    public interface OnVerifyResultListener {
        void onVerifyResult(boolean isPass);
    }

    private final Activity hostActivity;
    private final OnVerifyResultListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomDialog dialog;

    public SSOVerifyCode(Activity activity, OnVerifyResultListener listener) {
        this.hostActivity = activity;
        this.listener = listener;
    }

    public void execute() {
        dialog = new CustomDialog.Builder(hostActivity)
                .title(Garsadex_f.Garsadex_c.Z2)
                .cancelable(false)
                .positiveButton(Garsadex_f.Garsadex_c.R2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        check(dialog.getMessage().trim());
                    }
                })
                .negativeButton(Garsadex_f.Garsadex_c.A3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        finish();
                        listener.onVerifyResult(false);
                    }
                })
                .create();
        dialog.show();
    }

    final void check(final String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean known = new RecordClient(SSOConfig.getString("record_url"), code).verify();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!known) {
                            Toast.makeText(hostActivity, Garsadex_f.Garsadex_c.B3, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SSOConfig.setString("rand_code", code);
                        finish();
                        listener.onVerifyResult(true);
                    }
                });
            }
        }, "sso-verify").start();
    }

    public void finish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
