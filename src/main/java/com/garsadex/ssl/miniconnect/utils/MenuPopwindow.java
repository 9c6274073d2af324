/*
 * A dropdown settings popup attached to an activity, offering export-log and diagnose entries,
 * each of which dismisses the popup and starts its activity. showPopupWindow acts as a toggle: it
 * dims the host window to 0.8 alpha and shows the popup below the given view, or dismisses it if
 * it is already showing. The dismiss listener sets alpha back to 1, so every way of closing the
 * popup (button, outside touch or toggle) undoes the dimming.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.garsadex.diagnose.activity.DiagnoseWebActivity;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.ExportLogActivity;

/**
 * popwindow init
 */
public class MenuPopwindow extends PopupWindow {

    private View conentView;
    private Activity mActivity;

    public MenuPopwindow(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_settings, null);
        final int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        final int w = activity.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus lets the popup take key events, so the back key closes it before it reaches the
        // activity.
        this.setFocusable(true);

        this.setOutsideTouchable(true);
        // The activity window is dimmed each time the popup is shown. The
        // dismiss listener restores full opacity.
        mActivity = activity;
        // A non-null background is what lets outside touches and the back key dismiss the popup on
        // older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        //添加pop窗口关闭事件
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                MenuPopwindow.this.setBackgroundAlpha(1f, activity);
            }
        });

        // The open_dis entry in the shared layout is hidden, so only the export-log and diagnose
        // buttons are offered.
        conentView.findViewById(R.id.open_dis).setVisibility(View.GONE);
        Button btnExportLog = (Button) conentView.findViewById(R.id.open_export_log);
        btnExportLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting the activity fires the dismiss listener, so the host
                // window is back at full opacity when the user returns.
                dismiss();
                Intent intent = new Intent(activity, ExportLogActivity.class);
                activity.startActivity(intent);
            }
        });
        Button btndiagnose = (Button) conentView.findViewById(R.id.open_diagnose);
        btndiagnose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Intent intent =new Intent(activity, DiagnoseWebActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Dimming is set before showing so the window is already dimmed when the popup
            // appears.
            this.setBackgroundAlpha(0.8f, mActivity);
            this.showAsDropDown(parent);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Changes to the copied attributes only take effect once setAttributes is called; an alpha
        // of 1 restores full opacity.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

}
