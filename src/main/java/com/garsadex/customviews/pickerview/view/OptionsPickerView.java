package com.garsadex.customviews.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garsadex.customviews.wheelview.adapter.WheelAdapter;
import com.garsadex.customviews.wheelview.listener.OnItemSelectedListener;
import com.garsadex.customviews.wheelview.view.WheelView;
import com.garsadex.customviews.pickerview.listener.OnOptionsSelectChangeListener;
import com.garsadex.customviews.pickerview.listener.OnOptionsSelectListener;
import com.garsadex.ssl.miniconnect.R;

import java.util.List;

/**
 * A dialog at the bottom of the screen with three independent wheels, a title, Cancel and OK.
 * OK reports the three selected indices; a change listener hears every wheel stop.
 */
public class OptionsPickerView implements View.OnClickListener {
    private final Dialog mDialog;
    private final TextView mTitle;
    private final WheelView[] mWheels;
    private final OnOptionsSelectListener mSelectListener;
    private final OnOptionsSelectChangeListener mSelectChangeListener;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
                             OnOptionsSelectChangeListener selectChangeListener) {
        mSelectListener = selectListener;
        mSelectChangeListener = selectChangeListener;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.pickerview_options, null);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTitle = view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        mWheels = new WheelView[]{view.findViewById(R.id.options1),
                view.findViewById(R.id.options2), view.findViewById(R.id.options3)};
        OnItemSelectedListener changed = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (mSelectChangeListener != null) {
                    mSelectChangeListener.onOptionsSelectChanged(mWheels[0].getCurrentItem(),
                            mWheels[1].getCurrentItem(), mWheels[2].getCurrentItem());
                }
            }
        };
        for (WheelView wheel : mWheels) {
            wheel.setOnItemSelectedListener(changed);
        }
    }

    public void setNPicker(List options1Items, List options2Items, List options3Items) {
        mWheels[0].setAdapter(new ListAdapter(options1Items));
        mWheels[1].setAdapter(new ListAdapter(options2Items));
        mWheels[2].setAdapter(new ListAdapter(options3Items));
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mWheels[0].setCurrentItem(option1);
        mWheels[1].setCurrentItem(option2);
        mWheels[2].setCurrentItem(option3);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit && mSelectListener != null) {
            mSelectListener.onOptionsSelect(mWheels[0].getCurrentItem(), mWheels[1].getCurrentItem(),
                    mWheels[2].getCurrentItem(), v);
        }
        mDialog.dismiss();
    }

    private static class ListAdapter implements WheelAdapter<Object> {
        private final List mItems;

        ListAdapter(List items) {
            mItems = items;
        }

        @Override
        public int getItemsCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int index) {
            return mItems.get(index);
        }

        @Override
        public int indexOf(Object o) {
            return mItems.indexOf(o);
        }
    }
}
