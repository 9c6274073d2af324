/*
 * Builds a dialog with no title bar whose content is a CommonDialogView. The Builder setters only
 * store values. create() reads them to show or hide the title and the two buttons, route button
 * taps to DialogInterface.OnClickListener callbacks, and style the message, then sizes the window
 * through applyWindow. Settings are read only when create() runs, so setter calls made afterwards
 * do not change a dialog that is already built. Each create() call makes a new dialog and a new
 * view from the same stored values.
 */
package com.garsadex.sdk.uploadlog.Garsadex_a;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.ButtonBackgroundDrawable;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

public class CommonDialog extends Dialog
{
    private Context context;

    public CommonDialog(Context context) {
        super(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * 通用弹出框
     */
    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        /**
         * Color.WHITE is the int -1, which create() also treats as "not set", so neither this
         * default nor an explicit Color.WHITE ever reaches setTextColor.
         */
        private int positiveColor = Color.WHITE;
        private int negativeColor = Color.WHITE;
        OnClickListener positiveListener;
        OnClickListener negativeListener;
        /**
         * Boxed so that null means setCancelable was never called, in which case create() leaves
         * the Dialog default alone.
         */
        private Boolean cancelable;
        private boolean scrollable = false;
        /**
         * Read by create() only when scrollable is true.
         */
        private int maxLines;
        /**
         * -1 means "not set"; create() applies the size only when it is above 0, in sp units, so
         * 14 becomes 14sp.
         */
        private int textSize = -1;
        /**
         * -1 means "not set"; create() passes the value to setGravity only when it is above 0,
         * which any combination of Gravity flags, such as Gravity.CENTER (17), satisfies.
         */
        private int gravity = -1;
        private int messageColor = Color.WHITE;
        private boolean bold = false;
        /**
         * -1 means "not set"; any other value is painted onto Garsadex_f_2 by create().
         */
        private int backgroundColor = -1;

        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setTextSize(int size) {
            this.textSize = size;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        /**
         * 是否加粗
         * @param bold true 加粗, false 正常
         */
        public Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * create() applies the color unless it equals -1, the same int as Color.WHITE; in that
         * case the layout's text color stays.
         */
        public Builder setPositiveButton(String text, OnClickListener listener, int color) {
            this.positiveText = text;
            this.positiveListener = listener;
            this.positiveColor = color;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Leaves positiveColor untouched, so a color set by an earlier three-argument call still
         * applies.
         */
        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * There is no color parameter, so negativeColor stays Color.WHITE, which create() skips as
         * -1.
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Empty or null title and button texts hide their views rather than showing them blank.
         */
        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context);
            // A tap outside the window does not dismiss the dialog; the back key follows the
            // cancelable setting applied further down.
            dialog.setCanceledOnTouchOutside(false);
            int sdkVer = Build.VERSION.SDK_INT;
            CommonDialogView contentView = new CommonDialogView(context);
            // View.setBackground exists from API 16. On older devices the views keep their layout
            // backgrounds, and Garsadex_e's visibility below is left unchanged.
            if (sdkVer >= 16) {
                contentView.setBackground(new com.garsadex.sdk.sso.Garsadex_i.Garsadex_c.RoundRectDrawable(Color.WHITE, 35));
            }
            
            // Window features must be requested before any content is added, so this call comes
            // before addContentView; the reverse order throws AndroidRuntimeException.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (TextUtils.isEmpty(title)) {
                contentView.Garsadex_a.setVisibility(View.GONE);
            } else {
                contentView.Garsadex_a.setVisibility(View.VISIBLE);
                contentView.Garsadex_a.setText(title);
            }
            if (TextUtils.isEmpty(positiveText)) {
                contentView.Garsadex_d.setVisibility(View.GONE);
            } else {
                contentView.Garsadex_d.setVisibility(View.VISIBLE);
                contentView.Garsadex_d.setText(positiveText);
                // With positiveColor at -1, including the Color.WHITE default, the layout's text
                // color is kept.
                if (positiveColor != -1) {
                    contentView.Garsadex_d.setTextColor(positiveColor);
                }
                // The click only forwards BUTTON_POSITIVE (-1) and the dialog to the listener;
                // nothing here dismisses the dialog, so the listener has to call dismiss() itself.
                // Without a listener the button is shown but a tap does nothing.
                if (positiveListener != null) {
                    contentView.Garsadex_d.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            if (TextUtils.isEmpty(negativeText)) {
                contentView.Garsadex_c.setVisibility(View.GONE);
            } else {
                contentView.Garsadex_c.setVisibility(View.VISIBLE);
                contentView.Garsadex_c.setText(negativeText);
                if (negativeColor != -1) {
                    contentView.Garsadex_c.setTextColor(negativeColor);
                }
                // Forwards BUTTON_NEGATIVE (-2) in the same way, again without dismissing the
                // dialog.
                if (negativeListener != null) {
                    contentView.Garsadex_c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // Read back from the views set just above, so each flag is true exactly when that
            // button's text was non-empty.
            boolean positiveVisible = contentView.Garsadex_d.getVisibility() == View.VISIBLE;
            boolean negativeVisible = contentView.Garsadex_c.getVisibility() == View.VISIBLE;
            if (sdkVer >= 16) {
                // With both buttons shown, their backgrounds differ only in the last two
                // arguments, which are swapped. A single button gets both values, and Garsadex_e is
                // hidden.
                if (positiveVisible && negativeVisible) {
                    contentView.Garsadex_d.setBackground(new ButtonBackgroundDrawable(0xFEFFFE, 0, 0, 35, 0));
                    contentView.Garsadex_c.setBackground(new ButtonBackgroundDrawable(0xFEFFFE, 0, 0, 0, 35));
                } else {
                    contentView.Garsadex_e.setVisibility(View.GONE);
                    if (positiveVisible) {
                        contentView.Garsadex_d.setBackground(new ButtonBackgroundDrawable(0xFEFFFE, 0, 0, 35, 35));
                    } else if (negativeVisible) {
                        contentView.Garsadex_c.setBackground(new ButtonBackgroundDrawable(0xFEFFFE, 0, 0, 35, 35));
                    }
                }
            } 

            // With an empty message Garsadex_b_3 keeps its layout text, and none of the styling
            // below is applied.
            if (!TextUtils.isEmpty(message)) {
                contentView.Garsadex_b_3.setText(message);
                if (textSize > 0) {
                    contentView.Garsadex_b_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                }
                if (gravity > 0) {
                    contentView.Garsadex_b_3.setGravity(gravity);
                }
                if (bold) {
                    contentView.Garsadex_b_3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                if (messageColor != -1) {
                    contentView.Garsadex_b_3.setTextColor(messageColor);
                }
                // Lets the message scroll within maxLines lines and keeps the scrollbar visible
                // instead of fading it out.
                if (scrollable) {
                    contentView.Garsadex_b_3.setMovementMethod(ScrollingMovementMethod.getInstance());
                    contentView.Garsadex_b_3.setMaxLines(maxLines);
                    contentView.Garsadex_b_3.setScrollbarFadingEnabled(false);
                }
            }
            // Applied only if setCancelable was called; otherwise the Dialog default, which is
            // cancelable, stays in place.
            if (null != cancelable) {
                dialog.setCancelable(cancelable);
            }
            if (backgroundColor != -1) {
                contentView.Garsadex_f_2.setBackgroundColor(backgroundColor);
            }

            // Runs after the content is added; if the dialog has no window, applyWindow returns
            // without changing anything.
            applyWindow(dialog);
            dialog.setContentView(contentView);
            return dialog;
        }

        /**
         * Makes the window background transparent so that only the content view's own background
         * shows, centers the window, and sets its width to 311dp converted to pixels by
         * UIHelper.dp2px.
         */
        private void applyWindow(final Dialog dialog) {
            Window window = dialog.getWindow();
            if (window == null) {
                return; // just in case if window is null, better not crash
            }
            window.setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            // getAttributes returns the window's own params object, but setAttributes is still
            // needed so the window applies the new width and gravity.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = UIHelper.dp2px(context, 311.0F);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
