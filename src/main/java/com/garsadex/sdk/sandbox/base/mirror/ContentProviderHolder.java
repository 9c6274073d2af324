package com.garsadex.sdk.sandbox.base.mirror;

import android.os.Build;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;

/**
 * android.app.ContentProviderHolder (nested in IActivityManager before Android O)
 */
public final class ContentProviderHolder {
    public static Class<?> TYPE = RefClass.load(ContentProviderHolder.class,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "android.app.ContentProviderHolder"
                    : "android.app.IActivityManager$ContentProviderHolder");

    private ContentProviderHolder() {
    }

    public static RefObject<Object> provider;
}
