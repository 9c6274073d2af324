/*
 * Selection callback that receives the chosen Date and a View.
 */
package com.garsadex.customviews.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
