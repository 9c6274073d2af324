package com.garsadex.sdk.sandbox.base.mirror.clip;

import android.content.ClipData;
import android.content.IOnPrimaryClipChangedListener;

import com.garsadex.sdk.sandbox.base.reflect.MethodParams;
import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;

/**
 * android.content.IClipboard in its releases: A takes the calling package, B nothing, C the
 * package and the user id. A release whose methods take other arguments leaves a family's fields
 * null.
 */
public final class IClipboard {
    private IClipboard() {
    }

    public static final class IClipboardA {
        public static Class<?> TYPE = RefClass.load(IClipboardA.class, "android.content.IClipboard");

        @MethodParams({String.class})
        public static RefMethod<ClipData> getPrimaryClip;

        @MethodParams({ClipData.class, String.class})
        public static RefMethod<Void> setPrimaryClip;

        @MethodParams({IOnPrimaryClipChangedListener.class, String.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    public static final class IClipboardB {
        public static Class<?> TYPE = RefClass.load(IClipboardB.class, "android.content.IClipboard");

        @MethodParams({})
        public static RefMethod<ClipData> getPrimaryClip;

        @MethodParams({ClipData.class})
        public static RefMethod<Void> setPrimaryClip;

        @MethodParams({})
        public static RefMethod<Boolean> hasPrimaryClip;

        @MethodParams({IOnPrimaryClipChangedListener.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }

    public static final class IClipboardC {
        public static Class<?> TYPE = RefClass.load(IClipboardC.class, "android.content.IClipboard");

        @MethodParams({String.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;

        @MethodParams({ClipData.class, String.class, int.class})
        public static RefMethod<Void> setPrimaryClip;

        @MethodParams({String.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;

        @MethodParams({IOnPrimaryClipChangedListener.class, String.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
    }
}
