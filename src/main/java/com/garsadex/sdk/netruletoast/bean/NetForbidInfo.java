package com.garsadex.sdk.netruletoast.bean;

/**
 * A connection the tunnel's access rules refused, as the JSON {"forbidAddress", "forbidPort"}
 * gives it.
 */
public class NetForbidInfo {
    private String forbidAddress;
    private int forbidPort;

    public String getForbidAddress() {
        return forbidAddress;
    }

    public int getForbidPort() {
        return forbidPort;
    }
}
