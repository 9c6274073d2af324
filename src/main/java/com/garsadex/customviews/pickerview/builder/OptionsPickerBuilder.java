package com.garsadex.customviews.pickerview.builder;

import android.content.Context;

import com.garsadex.customviews.pickerview.listener.OnOptionsSelectChangeListener;
import com.garsadex.customviews.pickerview.listener.OnOptionsSelectListener;
import com.garsadex.customviews.pickerview.view.OptionsPickerView;

/**
 * Builds an OptionsPickerView that reports the confirmed options, and each change if asked.
 */
public class OptionsPickerBuilder {
    private final Context mContext;
    private final OnOptionsSelectListener mSelectListener;
    private OnOptionsSelectChangeListener mSelectChangeListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mSelectListener = listener;
    }

    public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener) {
        mSelectChangeListener = listener;
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(mContext, mSelectListener, mSelectChangeListener);
    }
}
