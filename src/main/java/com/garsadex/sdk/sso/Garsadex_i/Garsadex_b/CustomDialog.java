/*
 * Builds a centered Android dialog around a CustomDialogView, configured through a chained
 * Builder. Builder setters only record the title, texts, listeners and cancelability. create()
 * then makes the dialog and view, shows or hides the two views that carry the positive and
 * negative texts, and picks their backgrounds from how many are visible. It also applies the title
 * and sizes the window. The dialog keeps the same view so getMessage can read Garsadex_b_3
 * afterwards. Texts, title and cancelability are read when create() runs, so setting them later
 * does not change an already built dialog.
 */
package com.garsadex.sdk.sso.Garsadex_i.Garsadex_b;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.Garsadex_i.Garsadex_b.Garsadex_d.CustomDialogView;
import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.RoundRectDrawable;
import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * Dialog whose body is a CustomDialogView; the view is kept so getMessage can read from it after the
 * dialog is built.
 */
public class CustomDialog extends Dialog {
    /**
     * Null until setView runs; create() sets it before returning the dialog.
     */
    private CustomDialogView contentView;

    public CustomDialog(Context context) {
        super(context);
    }

    public void setView(CustomDialogView contentView) {
        this.contentView = contentView;
    }

    /**
     * Returns "" until setView has been called; otherwise returns the text of the view's
     * Garsadex_b_3 field.
     */
    public String getMessage() {
        if (contentView != null) {
            return contentView.Garsadex_b_3.getCode().toString();
        } else {
            return "";
        }
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CustomDialogView contentView;
        /**
         * -1 is the same int as 0xFFFFFFFF, which create() treats as no color, so the view keeps
         * its own text color unless this field holds another value.
         */
        private int positiveColor = -1;
        private int negativeColor = -1;
        /**
         * -1 means unset; create() applies textSize and gravity only when they are above zero.
         */
        private int textSize = -1;
        private int gravity = -1;
        /**
         * Boxed so null can mean not set, which leaves the Dialog's default cancelability
         * untouched.
         */
        private Boolean cancelable;
        /**
         * The click listeners read this field when a click happens, so they pass whichever dialog
         * this builder created last.
         */
        CustomDialog dialog = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButton(String positiveText, DialogInterface.OnClickListener onClickListener) {
            this.positiveText = positiveText;
            this.positiveListener = onClickListener;
            return this;
        }

        public Builder negativeButton(String text, DialogInterface.OnClickListener onClickListener) {
            this.negativeText = text;
            this.negativeListener = onClickListener;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            dialog = new CustomDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            contentView = new CustomDialogView(context);
            // View.setBackground exists only from API 16 (Jelly Bean); on older versions the view
            // keeps its default background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                RoundRectDrawable border = new RoundRectDrawable(-1, 35);
                contentView.setBackground(border);
            }
            dialog.setView(contentView);
            // Window features must be requested before any content is added, so this call has to
            // come before addContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            // TextUtils.isEmpty is true for both null and "", so an unset or empty text hides the
            // view; GONE also frees its layout space.
            if (TextUtils.isEmpty(positiveText)) {
                contentView.Garsadex_d.setVisibility(View.GONE);
            } else {
                contentView.Garsadex_d.setVisibility(View.VISIBLE);
                contentView.Garsadex_d.setText(positiveText);
                if (positiveColor != 0xFFFFFFFF) {
                    contentView.Garsadex_d.setTextColor(positiveColor);
                }
                // With no listener, no click handler is attached, and clicking the view does
                // nothing here.
                if (positiveListener != null) {
                    contentView.Garsadex_d.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // BUTTON_POSITIVE is passed as the which argument of
                            // DialogInterface.OnClickListener, so one listener can serve both
                            // views.
                            positiveListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            if (TextUtils.isEmpty(negativeText)) {
                contentView.Garsadex_c.setVisibility(View.GONE);
            } else {
                contentView.Garsadex_c.setVisibility(View.VISIBLE);
                contentView.Garsadex_c.setText(negativeText);
                if (negativeColor != 0xFFFFFFFF) {
                    contentView.Garsadex_c.setTextColor(negativeColor);
                }
                if (negativeListener != null) {
                    contentView.Garsadex_c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // Each flag is true exactly when the matching text was non-empty in the branches
            // above.
            boolean showPos = contentView.Garsadex_d.getVisibility() == View.VISIBLE;
            boolean showNeg = contentView.Garsadex_c.getVisibility() == View.VISIBLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setup divider lines and background drawables
                if (showPos && showNeg) {
                    // The two drawables differ only in their last two arguments: the positive view
                    // gets 35 in the fourth slot, the negative view in the fifth, while a lone
                    // visible view gets 35 in both.
                    contentView.Garsadex_d.setBackground(new ButtonBackgroundDrawable(0x00FEFEFE, 0, 0, 35, 0));
                    contentView.Garsadex_c.setBackground(new ButtonBackgroundDrawable(0x00FEFEFE, 0, 0, 0, 35));
                } else {
                    // With one button or none, Garsadex_e is hidden; with none, neither button gets
                    // a new background.
                    contentView.Garsadex_e.setVisibility(View.GONE);
                    if (showPos) {
                        contentView.Garsadex_d.setBackground(new ButtonBackgroundDrawable(0x00FEFEFE, 0, 0, 35, 35));
                    } else if (showNeg) {
                        contentView.Garsadex_c.setBackground(new ButtonBackgroundDrawable(0x00FEFEFE, 0, 0, 35, 35));
                    }
                }
            }

            // With a null or empty title, the title text, size and gravity are all left as the
            // view set them.
            if (!TextUtils.isEmpty(title)) {
                contentView.Garsadex_a.setText(title);
                if(textSize > 0) {
                    contentView.Garsadex_a.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                if(gravity > 0) {
                    contentView.Garsadex_a.setGravity(gravity);
                }
            }

            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }

            // Attributes are applied before setContentView and before the dialog is shown, so the
            // first layout already uses the computed width.
            applyWindowParams(dialog);
            dialog.setContentView(contentView);
            // Focusing Garsadex_b_3 and setting SOFT_INPUT_STATE_VISIBLE asks the system to show
            // the keyboard when the dialog window gains focus.
            contentView.Garsadex_b_3.requestFocus();
            Window win = dialog.getWindow();
            // getWindow() can return null, so the soft input mode is set only when a window
            // exists.
            if (win != null) {
                win.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            return dialog;
        }

        private void applyWindowParams(Dialog dialog) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves the view's RoundRectDrawable as the only
                // visible background.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(metrics);
                }
                WindowManager.LayoutParams attrs = window.getAttributes();
                // Width uses the shorter screen side, so it is the same in portrait and landscape.
                // For example, 1080x2340 on a phone gives 1080 * 0.8 = 864, and 1600x2560 on a
                // tablet gives 1600 * 0.5 = 800. The int cast truncates any fraction.
                if (UIHelper.isTablet(context)) {
                    attrs.width = (int) (Math.min(UIHelper.screenWidth(context),UIHelper.screenHeight(context)) * 0.5f);
                } else {
                    attrs.width = (int) (Math.min(UIHelper.screenWidth(context),UIHelper.screenHeight(context)) * 0.8f);
                }
                // Gravity.CENTER places the window in the middle of the screen.
                attrs.gravity = Gravity.CENTER;
                window.setAttributes(attrs);
            }
        }
    }
}
