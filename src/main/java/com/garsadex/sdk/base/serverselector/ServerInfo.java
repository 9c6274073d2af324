package com.garsadex.sdk.base.serverselector;

import com.garsadex.sdk.base.SFSDKType;

/**
 * What a server-type probe found: the server's type and the URL to continue with.
 */
public class ServerInfo {
    public SFSDKType type;
    public String inputUrl;

    public ServerInfo(SFSDKType type, String inputUrl) {
        this.type = type;
        this.inputUrl = inputUrl;
    }

    @Override
    public String toString() {
        return "ServerInfo{type=" + type + ", inputUrl=" + inputUrl + "}";
    }
}
