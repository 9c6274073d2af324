package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;

/**
 * Activity lifecycle callbacks the SDK registers or forwards (see Foreground's proxy listeners).
 */
public interface SFBaseActivityLifeCycleCallbacks extends Application.ActivityLifecycleCallbacks {
}
