/*
 * Holds the settings for a custom dialog in public mutable fields: title and message texts, button
 * labels and click listeners, cancel and dismiss listeners, and look-and-feel values such as
 * gravity, width fraction, alpha, dimming, background colour, corner radius and animation style.
 * Callers fill the fields after construction; the constructor fixes only the context and a layout
 * inflater.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public class CustomDialogParams {

    public final Context mContext;

    public boolean mCanceledOnTouchOutside = true;
    public boolean mCancelable;
    public CharSequence mTitle;
    public CharSequence mMessage;
    public CharSequence mSubMessage;
    public CharSequence mPositiveButtonText;
    public CharSequence mNegativeButtonText;
    public int mGravity = Gravity.NO_GRAVITY;//对齐方式
    public float mWidth = 0.7f;//占屏幕宽度的比例
    public float mAlpha = 1f;
    public boolean mDimEnabled = true;
    public int mBackgroundColor = Color.WHITE;
    public int mRadius = 35;
    public boolean mDismissWhenClick = true;

    @StyleRes
    public int mAnimStyle;

    public final LayoutInflater mInflater;

    public View.OnClickListener mPositiveButtonListener;
    public View.OnClickListener mNegativeButtonListener;
    public DialogInterface.OnCancelListener mOnCancelListener;
    public DialogInterface.OnDismissListener mOnDismissListener;

    public CustomDialogParams(Context context) {
        mContext = context;
        mCancelable = true;
        // The inflater is looked up once from the given context, so the context must be non-null
        // here.
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }


}
