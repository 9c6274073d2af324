/*
 * Change callback that receives three int option values, with no View passed.
 */
package com.garsadex.customviews.pickerview.listener;

/**
 * 选项选择改变监听器
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int option2, int options3);
}
