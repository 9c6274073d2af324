package com.garsadex.sdk.sso.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;

/**
 * Tells the user the recording finished (or was stopped) and calls back once it is read.
 */
public class RecordEndDialog {
    public interface Callback {
        void onAcknowledged();
    }

    /**
     * With no activity to show it on, the callback runs at once.
     */
    public static void show(Activity activity, boolean finished, final Callback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onAcknowledged();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(finished ? Garsadex_f.Garsadex_c.F3 : Garsadex_f.Garsadex_c.G3)
                .setCancelable(false)
                .setPositiveButton(Garsadex_f.Garsadex_c.R2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAcknowledged();
                    }
                })
                .show();
    }
}
