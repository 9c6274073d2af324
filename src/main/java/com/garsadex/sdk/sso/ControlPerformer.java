package com.garsadex.sdk.sso;

import android.app.Activity;
import android.view.View;

/**
 * Acts on one control of a login page (fills it in, clicks or checks it).
 */
public interface ControlPerformer {
    /**
     * @param view the native view of the control, or the WebView that shows it
     * @return whether the action was done or handed on
     */
    boolean perform(Activity activity, SSOControl control, View view);
}
