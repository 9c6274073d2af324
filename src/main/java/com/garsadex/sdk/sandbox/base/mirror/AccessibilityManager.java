package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefObject;

/**
 * android.view.accessibility.AccessibilityManager
 */
public final class AccessibilityManager {
    public static Class<?> TYPE = RefClass.load(AccessibilityManager.class, "android.view.accessibility.AccessibilityManager");

    private AccessibilityManager() {
    }

    public static RefObject<Boolean> mIsHighTextContrastEnabled;
}
