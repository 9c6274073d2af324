package com.garsadex.sdk.Garsadex_d;

import android.app.Activity;

import com.garsadex.sdk.R;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.utils.SFLogN;

/**
 * Builds the rand-code dialog on the top activity and stores it in manager.dialog, replacing any
 * earlier one.
 */
class SdpRandCodeManager$ShowRandDialogTask implements Runnable {
    final SFBaseMessage message;
    final SdpRandCodeManager manager;

    SdpRandCodeManager$ShowRandDialogTask(SdpRandCodeManager manager, SFBaseMessage msg) {
        this.manager = manager;
        this.message = msg;
    }

    @Override // java.lang.Runnable
    public void run() {
        Activity activity = Foreground.get().getTopActivity();
        if (activity == null) {
            SFLogN.error2("SdpRandCodeManager", "showRandDialog fail", "topActivity is null");
            return;
        }
        // Assumes the rand-step message is an SFRandCodeMessage; any other type throws
        // ClassCastException.
        SFRandCodeMessage randCodeMsg = (SFRandCodeMessage) this.message;
        this.manager.dialog = new com.garsadex.sdk.Garsadex_d.Garsadex_b.Garsadex_a(activity, R.layout.dialog_sdk_graph_check_sdp, randCodeMsg.getImageBytes());
        this.manager.dialog.setTitle(this.manager.resources.getString(R.string.rand_code_title));
        // Back key and outside taps cannot close it, so only the dialog's own actions end it.
        this.manager.dialog.setCancelable(false);
        this.manager.dialog.Garsadex_a(new SdpRandCodeManager$ShowRandDialogTask$RandDialogListener(this));
        this.manager.dialog.show();
    }
}
