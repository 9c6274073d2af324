package com.garsadex.ssl.miniconnect.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garsadex.ssl.miniconnect.R;

/**
 * A notice dialog (layout_custom_dialog) with title, message and up to two buttons, built through
 * Builder from CustomDialogParams: rounded background, buttons that darken while pressed, a width
 * given as a share of the screen. A button without text is hidden.
 */
public class CustomDialogFragment extends DialogFragment {
    private static final int BUTTON_PRESSED_COLOR = 0xFFEAEAEA;

    private CustomDialogParams mParams;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mParams == null) {
            // recreated by the system without its builder: nothing to show
            mParams = new CustomDialogParams(getActivity());
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = mParams.mInflater.inflate(R.layout.layout_custom_dialog, null);
        ((TextView) view.findViewById(R.id.tv_custom_dialog_title)).setText(mParams.mTitle);
        ((TextView) view.findViewById(R.id.tv_custom_dialog_text)).setText(mParams.mMessage);
        TextView subText = view.findViewById(R.id.tv_custom_dialog_sub_text);
        subText.setText(mParams.mSubMessage);
        subText.setVisibility(mParams.mSubMessage == null ? View.GONE : View.VISIBLE);
        int radius = mParams.mRadius;
        bindButton((TextView) view.findViewById(R.id.btn_custom_dialog_negative),
                mParams.mNegativeButtonText, mParams.mNegativeButtonListener,
                new SelectorDrawable(mParams.mBackgroundColor, BUTTON_PRESSED_COLOR, 0, 0, 0, radius));
        bindButton((TextView) view.findViewById(R.id.btn_custom_dialog_positive),
                mParams.mPositiveButtonText, mParams.mPositiveButtonListener,
                new SelectorDrawable(mParams.mBackgroundColor, BUTTON_PRESSED_COLOR, 0, 0, radius, 0));
        ShapeDrawable background = new ShapeDrawable(
                DrawableUtils.getRoundRectShape(radius, radius, radius, radius));
        background.getPaint().setColor(mParams.mBackgroundColor);
        view.setBackground(background);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(mParams.mCanceledOnTouchOutside);
        dialog.setOnCancelListener(mParams.mOnCancelListener);
        dialog.setOnDismissListener(mParams.mOnDismissListener);
        // DialogFragment hands its own flag to the dialog
        setCancelable(mParams.mCancelable);
        setWindow(dialog.getWindow());
        return dialog;
    }

    private void bindButton(TextView button, CharSequence text, final View.OnClickListener listener,
                            SelectorDrawable background) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (mParams.mDismissWhenClick) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    private void setWindow(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * mParams.mWidth);
        lp.gravity = mParams.mGravity;
        lp.alpha = mParams.mAlpha;
        if (mParams.mAnimStyle != 0) {
            lp.windowAnimations = mParams.mAnimStyle;
        }
        window.setAttributes(lp);
        if (!mParams.mDimEnabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static class Builder {
        private final CustomDialogParams mParams;

        public Builder(Context context) {
            mParams = new CustomDialogParams(context);
        }

        public Builder setTitle(CharSequence title) {
            mParams.mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            mParams.mMessage = mParams.mContext.getText(messageId);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mParams.mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            mParams.mPositiveButtonText = mParams.mContext.getText(textId);
            mParams.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            mParams.mNegativeButtonText = mParams.mContext.getText(textId);
            mParams.mNegativeButtonListener = listener;
            return this;
        }

        public CustomDialogFragment create() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            fragment.mParams = mParams;
            return fragment;
        }
    }
}
