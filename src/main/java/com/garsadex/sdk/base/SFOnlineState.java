package com.garsadex.sdk.base;

/**
 * Online state of the user's session; the int value is the native side's.
 */
public enum SFOnlineState {
    ONLINE_STATE_OFFLINE(0),
    ONLINE_STATE_ONLINE(1);

    private final int value;

    SFOnlineState(int value) {
        this.value = value;
    }

    public int toInit() {
        return value;
    }

    /**
     * Any value but the online one reads as offline.
     */
    public static SFOnlineState valueOfInt(int value) {
        return value == ONLINE_STATE_ONLINE.value ? ONLINE_STATE_ONLINE : ONLINE_STATE_OFFLINE;
    }
}
