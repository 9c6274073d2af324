/*
 * Callback with no arguments, signalling that the selected time changed.
 */
package com.garsadex.customviews.pickerview.listener;

/**
 * 自定义时间选择监听回调
 */

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
