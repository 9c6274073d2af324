package com.garsadex.ssl.service.auth;

/**
 * The logins AuthManager runs on its own: with a ticket, or with a session id (twfid).
 */
public enum AuthType {
    AUTH_TYPE_TICKET, AUTH_TYPE_TWFID
}
