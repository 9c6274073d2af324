package com.garsadex.sdk.uploadlog.Garsadex_a;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.sso.activity.utils.UIHelper;

/**
 * CommonDialog's content: title, message, and a row with the negative button, a divider and the
 * positive button, over a white background.
 */
public class CommonDialogView extends LinearLayout {
    public final TextView Garsadex_a;
    public final TextView Garsadex_b_3;
    public final TextView Garsadex_c;
    public final TextView Garsadex_d;
    public final View Garsadex_e;
    public final LinearLayout Garsadex_f_2;

    public CommonDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Garsadex_f_2 = new LinearLayout(context);
        Garsadex_f_2.setOrientation(VERTICAL);
        int pad = UIHelper.dp2px(context, 24);
        Garsadex_f_2.setPadding(pad, pad, pad, pad);
        addView(Garsadex_f_2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Garsadex_a = new TextView(context);
        Garsadex_a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        Garsadex_a.setTextColor(Garsadex_f.Garsadex_b.Garsadex_vL);
        Garsadex_a.setGravity(Gravity.CENTER);
        Garsadex_f_2.addView(Garsadex_a);
        Garsadex_b_3 = new TextView(context);
        Garsadex_b_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Garsadex_b_3.setTextColor(Garsadex_f.Garsadex_b.Garsadex_wM);
        Garsadex_b_3.setPadding(0, UIHelper.dp2px(context, 12), 0, 0);
        Garsadex_f_2.addView(Garsadex_b_3);
        LinearLayout buttons = UIHelper.addButtonRow(this, Garsadex_f.Garsadex_b.Garsadex_d6,
                Garsadex_f.Garsadex_b.Garsadex_uK, Garsadex_f.Garsadex_b.Garsadex_rH);
        Garsadex_c = (TextView) buttons.getChildAt(0);
        Garsadex_e = buttons.getChildAt(1);
        Garsadex_d = (TextView) buttons.getChildAt(2);
    }
}
