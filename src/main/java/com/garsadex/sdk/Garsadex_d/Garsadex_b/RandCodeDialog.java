package com.garsadex.sdk.Garsadex_d.Garsadex_b;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.sdk.R;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;

/**
 * The random-code dialog: the server's code image, a field for the code, a button that checks it,
 * a refresh that asks the server for a new image, and a back button that gives up the login.
 */
public class RandCodeDialog extends Dialog {
    private final Activity activity;
    private final ImageView imageView;
    private final TextView imageError;
    private final EditText codeInput;
    private final View checkButton;
    private final View checkProgress;
    private final View checkFail;
    private OnRandDialogListener listener = null;

    /**
     * What the dialog reports: the code the user entered, or that the user went back (errCode,
     * errMsg).
     */
    public interface OnRandDialogListener {
        void onRandCode(String randCode, SFAuthType authType);

        void onBack(int errCode, String errMsg);
    }

    public RandCodeDialog(Activity activity, int layoutId, byte[] imageBytes) {
        super(activity, R.style.CornerDialog);
        this.activity = activity;
        setContentView(layoutId);
        imageView = findViewById(R.id.iv_graphCode);
        imageError = findViewById(R.id.randcode_imgError);
        codeInput = findViewById(R.id.tvNum);
        checkButton = findViewById(R.id.check_code_fl);
        checkFail = findViewById(R.id.check_code_fail);
        checkProgress = LayoutInflater.from(activity).inflate(R.layout.randcode_sdk_cricle_view, (ViewGroup) checkButton, false);
        ((ViewGroup) checkButton).addView(checkProgress);
        showImage(imageBytes);
        showCheckState(false, false);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String randCode = codeInput.getText().toString().trim();
                // an empty code is refused without asking the server, so no answer ends a check
                showCheckState(!randCode.isEmpty(), false);
                if (listener != null) {
                    listener.onRandCode(randCode, SFAuthType.AUTH_TYPE_RAND);
                }
            }
        });
        findViewById(R.id.fresh_randcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRandCode();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onBack((int) SFErrorCode.SF_ERROR_AUTH_CANCELED.value(),
                            getContext().getString(R.string.rand_code_cancel_message));
                }
            }
        });
    }

    public void setOnRandDialogListener(OnRandDialogListener listener) {
        this.listener = listener;
    }

    /**
     * checking: the entered code is being checked; failed: the last code was wrong (the field is
     * cleared for the next one).
     */
    public void showCheckState(boolean checking, boolean failed) {
        checkProgress.setVisibility(checking ? View.VISIBLE : View.GONE);
        checkFail.setVisibility(failed ? View.VISIBLE : View.GONE);
        checkButton.setEnabled(!checking);
        checkButton.setBackgroundResource(checking ? R.drawable.shape_sdk_check_runtime
                : failed ? R.drawable.shape_sdk_check_fail : R.drawable.shape_sdk_check_fl);
        if (failed) {
            codeInput.setText("");
        }
    }

    /**
     * Asks the server for a new code image.
     */
    public void refreshRandCode() {
        SFUemSDK.getInstance().regetRandCode(new SFRegetRandCodeListener() {
            @Override
            public void onRegetRandCode(final boolean success, final SFRandCodeMessage message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImage(success ? message.getImageBytes() : null);
                    }
                });
            }
        });
    }

    private void showImage(byte[] imageBytes) {
        Bitmap bitmap = imageBytes == null ? null : BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        imageView.setImageBitmap(bitmap);
        imageError.setVisibility(bitmap == null ? View.VISIBLE : View.GONE);
    }
}
