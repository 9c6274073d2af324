package com.garsadex.sdk.netruletoast.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The toast's message: one line, shortened in the middle when it does not fit, so the port at
 * the end of an address stays readable.
 */
public class LimitNewLineTextView extends TextView {
    public LimitNewLineTextView(Context context) {
        this(context, null);
    }

    public LimitNewLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    /**
     * The toast's kind ("type_sdk" keeps the layout's text style; the others get white 14sp text).
     */
    public void setToastType(String toastType) {
        if (!"type_sdk".equals(toastType)) {
            setTextColor(Color.WHITE);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    public void setMessage(String text) {
        setText(text);
    }
}
