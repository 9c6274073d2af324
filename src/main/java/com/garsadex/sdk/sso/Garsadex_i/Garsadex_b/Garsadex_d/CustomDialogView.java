package com.garsadex.sdk.sso.Garsadex_i.Garsadex_b.Garsadex_d;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * CustomDialog's content: a title, a code field, and a row with the negative button, a divider
 * and the positive button.
 */
public class CustomDialogView extends LinearLayout {
    /**
     * The code field.
     */
    public static class CodeEditText extends EditText {
        public CodeEditText(Context context) {
            super(context);
        }

        public CharSequence getCode() {
            return getText();
        }
    }

    public final TextView Garsadex_a;
    public final CodeEditText Garsadex_b_3;
    public final TextView Garsadex_c;
    public final TextView Garsadex_d;
    public final View Garsadex_e;

    public CustomDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = UIHelper.dp2px(context, 20);
        Garsadex_a = new TextView(context);
        Garsadex_a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        Garsadex_a.setTextColor(Garsadex_f.Garsadex_b.Garsadex_vL);
        Garsadex_a.setGravity(Gravity.CENTER);
        Garsadex_a.setPadding(pad, pad, pad, 0);
        addView(Garsadex_a, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Garsadex_b_3 = new CodeEditText(context);
        Garsadex_b_3.setInputType(InputType.TYPE_CLASS_TEXT);
        Garsadex_b_3.setSingleLine(true);
        LayoutParams field = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        field.setMargins(pad, pad / 2, pad, pad);
        addView(Garsadex_b_3, field);
        LinearLayout buttons = UIHelper.addButtonRow(this, Garsadex_f.Garsadex_b.Garsadex_d6,
                Garsadex_f.Garsadex_b.Garsadex_uK, Garsadex_f.Garsadex_b.Garsadex_rH);
        Garsadex_c = (TextView) buttons.getChildAt(0);
        Garsadex_e = buttons.getChildAt(1);
        Garsadex_d = (TextView) buttons.getChildAt(2);
    }
}
