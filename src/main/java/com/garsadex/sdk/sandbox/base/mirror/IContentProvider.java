package com.garsadex.sdk.sandbox.base.mirror;

import com.garsadex.sdk.sandbox.base.reflect.RefClass;

/**
 * android.content.IContentProvider
 */
public final class IContentProvider {
    public static Class<?> TYPE = RefClass.load(IContentProvider.class, "android.content.IContentProvider");

    private IContentProvider() {
    }
}
