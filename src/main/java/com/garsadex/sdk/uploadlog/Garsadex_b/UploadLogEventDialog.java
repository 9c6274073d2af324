/*
 * Shows a centered, fixed-width dialog that cannot be cancelled, with an UploadLogEventDialogView
 * built from a title and a content string as its content. The constructor sets up the window and
 * the view, then registers a view callback that turns the view's cancel and allow events into the
 * Listener's onCancelShare and onAllowShare, passing this dialog. A null listener is logged once
 * at construction, and each later event is then logged and ignored.
 */
package com.garsadex.sdk.uploadlog.Garsadex_b;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

// 日志上传授权对话框

public class UploadLogEventDialog extends Dialog {
    private Context context;
    private UploadLogEventDialogView contentView;
    Listener listener;

    /**
     * Both callbacks receive this dialog as a DialogInterface, so the caller can dismiss it.
     */
    public interface Listener {
        void onAllowShare(DialogInterface dialog);

        void onCancelShare(DialogInterface dialog);
    }

    public UploadLogEventDialog(Context context, String title, String content, Listener listener) {
        super(context);
        this.context = context;
        if (listener != null) {
            this.listener = listener;
        } else {
            SFLogN.warn2("UploadLogEventDialog", "UploadLogEventDialog will not work normal", "listener is null");
        }
        // Requested before addContentView below, because window features cannot be requested once
        // content exists.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a tap outside the window can cancel the dialog.
        setCancelable(false);
        // The view gets this dialog along with the two strings; the listener bridge below is
        // attached to it afterwards.
        contentView = new UploadLogEventDialogView(this, context, title, content);
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            // A fresh params object copies the current attributes, then the width becomes 311dp in
            // pixels and the gravity becomes center; every other attribute keeps its copied value.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = UIHelper.dp2px(context, 311.0F);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        // onCancelUpload maps to onCancelShare and onAllowUpload to onAllowShare. The listener field is
        // read at tap time, so a listener assigned after construction is used.
        contentView.setUploadLogEventListener(new UploadLogEventDialogView.UploadLogEventListener() {
            @Override
            public void onCancelUpload() {
                if (UploadLogEventDialog.this.listener != null) {
                    UploadLogEventDialog.this.listener.onCancelShare(UploadLogEventDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "cancel upload event ignored", "mListener is null");
                }
            }

            @Override
            public void onAllowUpload() {
                if (UploadLogEventDialog.this.listener != null) {
                    UploadLogEventDialog.this.listener.onAllowShare(UploadLogEventDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "allow upload event ignored", "mListener is null");
                }
            }
        });
        setContentView(contentView);
    }
}
