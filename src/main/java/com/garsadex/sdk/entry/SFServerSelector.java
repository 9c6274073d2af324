package com.garsadex.sdk.entry;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.serverselector.ServerInfo;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.utils.SPUtil;

/**
 * Probes which kind of server (SDP or VPN) answers at a URL. The probe runs natively on its own
 * thread; the result goes to the callback on that thread unless the selector was cancelled. The
 * last type found is kept in the SDK's preferences.
 */
public class SFServerSelector {
    private static final String TAG = "SFServerSelector";
    private static final String SP_LAST_SERVER_TYPE = "SP_LAST_SERVER_TYPE";

    private final String inputUrl;
    private volatile Callback callback;
    private volatile boolean cancelled = false;

    public interface Callback {
        /**
         * serverInfo is null, or its type UNKNOWN, when the probe failed; result then says why.
         */
        void onResult(SFBaseMessage result, ServerInfo serverInfo);
    }

    private SFServerSelector(String inputUrl, Callback callback) {
        this.inputUrl = inputUrl;
        this.callback = callback;
    }

    public static SFServerSelector create(String inputUrl, Callback callback) {
        return new SFServerSelector(inputUrl, callback);
    }

    public void execute(final int timeoutSeconds) {
        SFLogN.info(TAG, "execute, url: " + inputUrl + ", timeout: " + timeoutSeconds);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                probeNative(inputUrl, timeoutSeconds);
            }
        }, "SFServerSelector");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancel() {
        cancelled = true;
    }

    public void destoryInstance() {
        callback = null;
    }

    /**
     * Called by the native probe when it is done; type is an SFSDKType value.
     */
    private void onProbeResult(long errCode, String errStr, int type, String url) {
        Callback cb = callback;
        if (cancelled || cb == null) {
            SFLogN.info(TAG, "probe result dropped, selector cancelled or destroyed");
            return;
        }
        SFSDKType sdkType = SFSDKType.valueOf(type);
        SFLogN.info(TAG, "probe result: " + sdkType + ", errCode: " + errCode);
        cb.onResult(new SFBaseMessage(errCode, errStr, url),
                sdkType == SFSDKType.SDK_TYPE_UNKNOWN ? null : new ServerInfo(sdkType, url));
    }

    public static SFSDKType getLastServerType() {
        Object type = SPUtil.get(SP_LAST_SERVER_TYPE, SFSDKType.SDK_TYPE_UNKNOWN.intValue());
        return type instanceof Integer ? SFSDKType.valueOf((Integer) type) : SFSDKType.SDK_TYPE_UNKNOWN;
    }

    public static void setLastServerType(SFSDKType type) {
        SPUtil.put(SP_LAST_SERVER_TYPE, type.intValue());
    }

    private native void probeNative(String url, int timeoutSeconds);
}
