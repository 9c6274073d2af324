/*
 * Shows upload progress in a non-cancelable dialog pinned to the top of the screen. The dialog is
 * not touch-modal, so touches outside it reach the windows behind. Callers push progress with
 * updateProgress and the final outcome with notifyUploadResult; both forward to
 * UploadProgressView. The view's run-in-background, retry and close actions go to
 * UploadLogProgressListener with this dialog as the argument. Card size changes re-run setupWindow
 * to recompute the window layout.
 */
package com.garsadex.sdk.uploadlog.Garsadex_b;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.sso.activity.utils.UIHelper;
import com.garsadex.sdk.utils.SFLogN;

public class UploadLogProgressDialog extends Dialog {
    Context mContext;
    /**
     * Remains null when the constructor gets a null listener; each forwarded action then logs and
     * does nothing.
     */
    UploadLogProgressListener mListener;
    private UploadProgressView mProgressView;

    /**
     * constructor
     *
     * @param context  context
     * @param listener listener
     */
    public UploadLogProgressDialog(Context context, UploadLogProgressListener listener) {
        super(context);
        this.mContext = context;
        // requestFeature must come before setContentView below; Android throws if a window feature
        // is requested after content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not dismiss it; only the listener's handling of onClose
        // or other callers can.
        setCancelable(false);


        if (listener != null) {
            mListener = listener;
        } else {
            SFLogN.warn2("UploadLogEventDialog", "UploadLogProgressDialog will not work normal",
                    "listener is null");
        }

        mProgressView = new UploadProgressView(context);

        // Runs once here and again from onCardSizeChanged, so the window width tracks the card.
        setupWindow(context);

        setContentView(mProgressView);
        mProgressView.setOnActionListener(new UploadProgressView.OnActionListener() {
            @Override
            public void onRunBackground() {
                if (mListener != null) {
                    mListener.onRunBackground(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onRunBackground event ignored",
                            "mListener is null");
                }
            }

            @Override
            public void onRetry() {
                if (mListener != null) {
                    mListener.onRetry(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onRetry ignored",
                            "mListener is null");
                }
            }

            @Override
            public void onCardSizeChanged() {
                // Failures while re-laying out the window are logged so a resize never throws out
                // of the view's callback.
                try {
                    setupWindow(mContext);
                } catch (Exception e) {
                    SFLogN.warn("UploadLogEventDialog", "fixDialogWidth exception happens",
                            e);
                }
            }

            @Override
            public void onClose() {
                if (mListener != null) {
                    mListener.onClose(UploadLogProgressDialog.this);
                } else {
                    SFLogN.warn2("UploadLogEventDialog", "onClose event ignored",
                            "mListener is null");
                }
            }
        });

        // The dialog opens showing 0 percent.
        updateProgress(0);
    }

    /**
     * update upload progress
     *
     * @param progress upload progress
     */
    public void updateProgress(int progress) {
        SFLogN.info("UploadLogEventDialog", "updateProgress called: " + progress);
        // Only the upper bound is clamped: 150 becomes 100, while a negative value is passed
        // through unchanged.
        int fixedProgress = (progress > 100) ? 100 : progress;
        mProgressView.showProgress(fixedProgress);
    }

    /**
     * notifyUploadResult
     *
     * @param result    whether the upload succeeded
     * @param errorCode error code of a failed upload
     * @param errorMsg  error message of a failed upload
     */
    public void notifyUploadResult(boolean result, int errorCode, String errorMsg) {
        if (result) {
            SFLogN.info("UploadLogEventDialog", "notifyUploadResult called, result is successs");
            mProgressView.showSuccess();
        } else {
            SFLogN.warn2("UploadLogEventDialog", "notifyUploadResult called, result is " +
                    "failed", "errCode: " + errorCode + "errMsg: " + errorMsg);
            // The view receives whether retry is possible along with the raw message; the error
            // code itself is only logged.
            boolean isRetry = isRetryable(errorCode);
            mProgressView.showFailure(isRetry, errorMsg);

        }
    }

    /**
     * Returns false for exactly the three listed codes, which mark the task as finished, absent or
     * not re-uploadable. Every other code, including unknown ones, counts as retryable.
     */
    private boolean isRetryable(int errorCode) {
        boolean isCompleted =
                (errorCode == SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_COMPLETE.value() ||
                        errorCode == SFErrorCode.SF_ERROR_COLLECT_LOG_REUPLOAD_DISABLED.value() ||
                        errorCode == SFErrorCode.SF_ERROR_COLLECT_LOG_TASK_NOT_EXIST.value());
        return !isCompleted;
    }

    /**
     * upload log progress listener
     */
    public interface UploadLogProgressListener {

        /**
         * on run background click
         *
         * @param dialog dialog
         */
        void onRunBackground(DialogInterface dialog);

        /**
         * on retry click
         *
         * @param dialog dialog
         */
        void onRetry(DialogInterface dialog);

        /**
         * on close click
         *
         * @param dialog dialog
         */
        void onClose(DialogInterface dialog);
    }

    private void setupWindow(Context context) {
        Window tmpWindow = getWindow();
        // Without a window there is nothing to configure, so the method quietly does nothing.
        if (tmpWindow == null) {
            return;
        }
        tmpWindow.setGravity(Gravity.TOP);
        tmpWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // 16dp padding on left, top and right, none at the bottom, insets the card from the screen
        // edges below the top.
        tmpWindow.getDecorView().setPadding(UIHelper.dp2px(context, 16), UIHelper.dp2px(context, 16), UIHelper.dp2px(context, 16), 0);
        tmpWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        tmpWindow.setDimAmount(0.13f);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the app behind while the
        // upload is shown.
        tmpWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        // The width override is made on a copy of the current attributes and applied only when the
        // wide-screen case holds.
        final WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.copyFrom(tmpWindow.getAttributes());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        // Example at density 2.0: 512dp is 1024px and 2 × 16dp is 64px, so the threshold is
        // 1088px. A 1440px-wide screen gets a 1024px window, while a 1080px screen keeps
        // MATCH_PARENT.
        if (screenWidth > UIHelper.dp2px(context, 512) + UIHelper.dp2px(context,16) * 2) {
            wl.width = UIHelper.dp2px(context, 512);
            tmpWindow.setAttributes(wl);
        }
    }
}
