package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFTunnelControlListener;
import com.garsadex.sdk.base.SFTunnelExitListener;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.interval.TunnelStatusListener;

/**
 * The inner SDK's tunnel to the SDP server, started for the online user. The native side reports
 * each state change, the end of a start or stop, and the tunnel's exit, on its own thread.
 */
public class SFTunnelEntry {
    private final long mNativePtr;
    private volatile TunnelStatusListener mStatusListener = null;
    private volatile SFTunnelExitListener mExitListener = null;
    private volatile SFTunnelControlListener mControlListener = null;

    public SFTunnelEntry(long nativePtr) {
        this.mNativePtr = nativePtr;
    }

    public void startTunnel() {
        startTunnelNative(mNativePtr);
    }

    public void stopTunnel() {
        stopTunnelNative(mNativePtr);
    }

    public void setTunnelStateListener(TunnelStatusListener listener) {
        mStatusListener = listener;
    }

    public void setTunnelExitListener(SFTunnelExitListener listener) {
        mExitListener = listener;
    }

    public void setTunnelControlListener(SFTunnelControlListener listener) {
        mControlListener = listener;
    }

    private void onTunnelStatus(int status) {
        TunnelStatusListener listener = mStatusListener;
        if (listener != null) {
            listener.onTunnelStatusChanged(SFTunnelStatus.values()[status]);
        }
    }

    /**
     * started: the end of a start (true) or of a stop (false).
     */
    private void onTunnelControlFinish(boolean started, long errCode, String errStr) {
        SFTunnelControlListener listener = mControlListener;
        if (listener == null) {
            return;
        }
        if (started) {
            listener.onTunnelStartFinish(new SFBaseMessage(errCode, errStr, ""));
        } else {
            listener.onTunnelStopFinish(new SFBaseMessage(errCode, errStr, ""));
        }
    }

    private void onTunnelExit() {
        SFTunnelExitListener listener = mExitListener;
        if (listener != null) {
            listener.onTunnelExit();
        }
    }

    private native void startTunnelNative(long nativePtr);
    private native void stopTunnelNative(long nativePtr);
}
