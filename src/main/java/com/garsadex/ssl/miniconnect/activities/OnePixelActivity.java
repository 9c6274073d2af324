package com.garsadex.ssl.miniconnect.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * A one-pixel window shown while the screen is off, so the process counts as foreground and is
 * kept alive; OnePixelReceiver starts it at screen off and finishes it at screen on.
 */
public class OnePixelActivity extends Activity {
    private static WeakReference<OnePixelActivity> sInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        sInstance = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        if (sInstance != null && sInstance.get() == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    /** Finishes the one-pixel window if it is showing. */
    public static void finishIfShowing() {
        OnePixelActivity activity = sInstance == null ? null : sInstance.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
