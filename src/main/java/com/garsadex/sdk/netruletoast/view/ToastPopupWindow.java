package com.garsadex.sdk.netruletoast.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The toast's popup window: it takes no focus, so the activity under it keeps its input.
 */
public class ToastPopupWindow extends PopupWindow {
    public ToastPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setFocusable(false);
        setOutsideTouchable(false);
    }
}
