package com.garsadex.sdk.base;

/**
 * Result of an SDK call: an error code (0 = success), its text and the server info that came with
 * it. The fields are public because callers read and copy them directly.
 */
public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;
    /**
     * The auth step the message belongs to, AUTH_TYPE_UNKNOWN's value when it belongs to none.
     */
    public int mAuthType;

    public SFBaseMessage(long errCode, String errStr, String serverInfo) {
        this(errCode, SFAuthType.AUTH_TYPE_UNKNOWN.intValue(), errStr, serverInfo);
    }

    public SFBaseMessage(long errCode, int authType, String errStr, String serverInfo) {
        this.mErrCode = errCode;
        this.mAuthType = authType;
        this.mErrStr = errStr;
        this.mServerInfo = serverInfo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errCode=" + mErrCode + ", errStr=" + mErrStr
                + ", authType=" + mAuthType + ", serverInfo=" + mServerInfo + "}";
    }
}
