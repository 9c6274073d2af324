package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFAuthMode;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFRandCodeMessage;
import com.garsadex.sdk.base.SFRegetRandCodeListener;
import com.garsadex.sdk.base.SFRegetSmsListener;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;

/**
 * The inner SDK's auth: primary auth by type or by login path, the steps the server asks after
 * it, and the auth state. Results go to the SDK's auth result listener.
 */
public class SFAuthEntry {
    private static final String TAG = "SFAuthEntry";
    private final long mNativePtr;
    private volatile SFRegetRandCodeListener mRegetRandCodeListener = null;

    public SFAuthEntry(long nativePtr) {
        this.mNativePtr = nativePtr;
    }

    public void startPrimaryAuth(String url, SFAuthType authType, Map<String, String> authParams, SFAuthMode authMode) {
        startPrimaryAuthNative(mNativePtr, url, authType.intValue(), null, authParams, authMode.ordinal());
    }

    /**
     * Auth by a login path of the server (third-party login posts its code there).
     */
    public void startPrimaryAuth(String url, String authPath, Map<String, String> authParams, SFAuthMode authMode) {
        startPrimaryAuthNative(mNativePtr, url, SFAuthType.AUTH_TYPE_UNKNOWN.intValue(), authPath, authParams, authMode.ordinal());
    }

    public void doSecondaryAuth(SFAuthType authType, Map<String, String> authParams) {
        doSecondaryAuthNative(mNativePtr, authType.intValue(), authParams);
    }

    public void reGetRandCode(SFRegetRandCodeListener listener) {
        mRegetRandCodeListener = listener;
        reGetRandCodeNative(mNativePtr);
    }

    /**
     * The SDP server asks no SMS step, so there is no code to send again.
     */
    public void reGetSmsCode(SFRegetSmsListener listener) {
        SFLogN.warn2(TAG, "reGetSmsCode ignored", "no SMS step is open");
    }

    public SFAuthStatus getAuthStatus() {
        return SFAuthStatus.values()[getAuthStatusNative(mNativePtr)];
    }

    public boolean isAuthOk() {
        return getAuthStatus() == SFAuthStatus.AuthStatusAuthOk;
    }

    /**
     * Called by the native side with the new image, or with the error when errCode is not 0.
     */
    private void onRegetRandCode(long errCode, String errStr, byte[] image) {
        SFRegetRandCodeListener listener = mRegetRandCodeListener;
        if (listener != null) {
            listener.onRegetRandCode(errCode == 0, new SFRandCodeMessage(errCode, errStr, "", image));
        }
    }

    private native void startPrimaryAuthNative(long nativePtr, String url, int authType, String authPath, Map<String, String> authParams, int authMode);
    private native void doSecondaryAuthNative(long nativePtr, int authType, Map<String, String> authParams);
    private native void reGetRandCodeNative(long nativePtr);
    private native int getAuthStatusNative(long nativePtr);
}
