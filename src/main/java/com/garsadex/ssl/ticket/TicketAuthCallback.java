package com.garsadex.ssl.ticket;

/**
 * 票据接口认证回调
 */
public interface TicketAuthCallback {

    /**
     * 票据认证状态回调
     *
     * @param isSuccess 是否认证成功
     */
    void onTicketAuthResult(boolean isSuccess);
}
