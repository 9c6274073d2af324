/*
 * Change callback that receives the newly selected Date, with no View.
 */
package com.garsadex.customviews.pickerview.listener;

import java.util.Date;

/**
 * 时间选择改变监听器
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
