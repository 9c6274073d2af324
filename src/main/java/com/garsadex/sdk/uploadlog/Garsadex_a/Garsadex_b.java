package com.garsadex.sdk.uploadlog.Garsadex_a;

import android.content.Context;
import android.graphics.Color;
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
public class Garsadex_b extends LinearLayout {
    public final TextView Garsadex_a;
    public final TextView Garsadex_b_3;
    public final TextView Garsadex_c;
    public final TextView Garsadex_d;
    public final View Garsadex_e;
    public final LinearLayout Garsadex_f_2;

    public Garsadex_b(Context context) {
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
        View line = new View(context);
        line.setBackgroundColor(Garsadex_f.Garsadex_b.Garsadex_d6);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dp2px(context, 48)));
        Garsadex_c = button(context, buttons, Garsadex_f.Garsadex_b.Garsadex_uK);
        Garsadex_e = new View(context);
        Garsadex_e.setBackgroundColor(Garsadex_f.Garsadex_b.Garsadex_d6);
        buttons.addView(Garsadex_e, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        Garsadex_d = button(context, buttons, Garsadex_f.Garsadex_b.Garsadex_rH);
    }

    private static TextView button(Context context, LinearLayout row, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        return button;
    }
}
