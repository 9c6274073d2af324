package com.garsadex.sdk.uploadlog.Garsadex_b;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.RoundRectDrawable;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * The log upload's progress card: a title with the percentage, a bar, and the buttons of the
 * current stage (run in background while uploading; retry and close after a failure; close after
 * success). Each button goes to the OnActionListener.
 */
public class UploadProgressView extends LinearLayout {
    /**
     * The card's buttons and size changes.
     */
    public interface OnActionListener {
        void onRunBackground();

        void onRetry();

        void onCardSizeChanged();

        void onClose();
    }

    final TextView mTitle;
    final TextView mMessage;
    final ProgressBar mBar;
    final TextView mBackground;
    final TextView mRetry;
    final TextView mClose;
    OnActionListener mListener;

    public UploadProgressView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = UIHelper.dp2px(context, 16);
        setPadding(pad, pad, pad, pad);
        setBackground(new RoundRectDrawable(Garsadex_f.Garsadex_b.Garsadex_xN, UIHelper.dp2px(context, 8)));
        mTitle = text(context, 16, Garsadex_f.Garsadex_b.Garsadex_vL);
        mMessage = text(context, 14, Garsadex_f.Garsadex_b.Garsadex_wM);
        mBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBar.setMax(100);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 40)));
        mBackground = button(context, row, Garsadex_f.Garsadex_c.U2);
        mRetry = button(context, row, Garsadex_f.Garsadex_c.X2);
        mClose = button(context, row, Garsadex_f.Garsadex_c.Y2);
        mBackground.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRunBackground();
                }
            }
        });
        mRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRetry();
                }
            }
        });
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    /**
     * Uploading, at progress percent.
     */
    public void showProgress(int progress) {
        mTitle.setText(Garsadex_f.Garsadex_c.T2 + " " + progress + "%");
        mBar.setProgress(progress);
        show(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * The upload succeeded.
     */
    public void showSuccess() {
        mTitle.setText(Garsadex_f.Garsadex_c.V2);
        show(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
    }

    /**
     * The upload failed with message; retry offers the retry button.
     */
    public void showFailure(boolean retry, String message) {
        mTitle.setText(Garsadex_f.Garsadex_c.W2);
        mMessage.setText(message);
        show(View.VISIBLE, View.GONE, View.GONE, retry ? View.VISIBLE : View.GONE, View.VISIBLE);
    }

    private void show(int message, int bar, int background, int retry, int close) {
        int before = mClose.getVisibility();
        mMessage.setVisibility(message);
        mBar.setVisibility(bar);
        mBackground.setVisibility(background);
        mRetry.setVisibility(retry);
        mClose.setVisibility(close);
        if (before != close && mListener != null) {
            mListener.onCardSizeChanged();
        }
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private static TextView button(Context context, LinearLayout row, String label) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(android.view.Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(Garsadex_f.Garsadex_b.Garsadex_rH);
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        return button;
    }
}
