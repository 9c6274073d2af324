package com.garsadex.ssl.l3vpn.service;

import com.garsadex.ssl.common.AsyncTask.AsyncTaskState;

/**
 * Where the running logout task is, and what started it.
 */
public class LogoutTaskState {
    public AsyncTaskState taskState;
    public LogoutType logoutType;

    public enum LogoutType {
        ACTIVE_LOGOUT, VPN_REVOKE_LOGOUT, SVR_CMD_LOGOUT
    }
}
