package com.garsadex.sdk.base;

/**
 * Result of going online after auth.
 */
public class SFOnlineMessage extends SFBaseMessage {
    public SFOnlineMessage(long errCode, String errStr, String serverInfo) {
        super(errCode, errStr, serverInfo);
    }
}
