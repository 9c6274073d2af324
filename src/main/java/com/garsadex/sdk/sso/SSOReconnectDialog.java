package com.garsadex.sdk.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;

/**
 * Asks, after the recording server was lost, whether to reconnect (true) or stop recording
 * (false).
 */
public class SSOReconnectDialog {
    public interface Garsadex_c {
        void onReConnectResult(boolean success);
    }

    private final Activity activity;
    private final Garsadex_c listener;
    private Dialog dialog;

    public SSOReconnectDialog(Activity activity, Garsadex_c listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(Garsadex_f.Garsadex_c.C3)
                .setCancelable(false)
                .setPositiveButton(Garsadex_f.Garsadex_c.D3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onReConnectResult(true);
                    }
                })
                .setNegativeButton(Garsadex_f.Garsadex_c.E3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onReConnectResult(false);
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Activity getHostActivity() {
        return activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
