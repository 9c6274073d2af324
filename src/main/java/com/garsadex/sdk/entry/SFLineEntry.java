package com.garsadex.sdk.entry;

/**
 * The inner SDK's line selection: of the lines a server offers, the first that answers is kept.
 * The result goes to the SDK's line result listeners.
 */
public class SFLineEntry {
    private final long mNativePtr;

    public SFLineEntry(long nativePtr) {
        this.mNativePtr = nativePtr;
    }

    public void startSelectLine(String url) {
        startSelectLineNative(mNativePtr, url);
    }

    public void cancel() {
        cancelNative(mNativePtr);
    }

    private native void startSelectLineNative(long nativePtr, String url);
    private native void cancelNative(long nativePtr);
}
