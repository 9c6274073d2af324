package com.garsadex.sdk.sso;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Acts on native views: types into text fields, clicks buttons, checks boxes and picks list items.
 */
public class NativeControlPerformer implements ControlPerformer {
    @Override
    public boolean perform(Activity activity, SSOControl control, View view) {
        String type = control.getType();
        if ("edittext".equals(type) && view instanceof TextView) {
            ((TextView) view).setText(control.getValue());
            return true;
        } else if ("button".equals(type)) {
            view.performClick();
            return true;
        } else if (("checkbox".equals(type) || "radiobutton".equals(type)) && view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(control.isChecked());
            return true;
        } else if ("listview".equals(type) && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).equals(control.getListItem())) {
                    list.setSelection(i);
                    return true;
                }
            }
        }
        return false;
    }
}
