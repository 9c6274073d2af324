/*
 * Writes English message text into the shared fields of Values.strings. These are the same fields
 * that CnValues.init assigns in Chinese, so calling either method switches every message at once,
 * and the last call wins. A field added to only one of the two methods keeps the other language's
 * text after a switch, so new messages belong in both.
 */
package com.garsadex.ssl.common;

public class EnValues {
    /**
     * Assigns constants only. The statements here run in a different order from those in CnValues,
     * which does not change the result.
     */
    public static void init() {
        // 认证定时检查
        Values.strings.AUTHOR_TIMER_CHECK_ERROR = "you authorization check failed, you account will be force lagout";
        Values.strings.AUTHOR_TIMER_CHECK_FREIZE = "you authorization is freize, you account will be force lagout";
        // Has the same text as AUTHOR_TIMER_CHECK_UNKONW, so in English these two outcomes share
        // one message, while CnValues gives them distinct ones.
        Values.strings.AUTHOR_TIMER_CHECK_NONE = "you authorization check result unkonw, you account will be force lagout";
        Values.strings.AUTHOR_TIMER_CHECK_PARAERROR = "you authorization check para error, you account will be force lagout";
        Values.strings.AUTHOR_TIMER_CHECK_RANDOM = "you authorization check random error, you account will be force lagout";
        // Here the rank error and the freeze case have different texts, unlike in CnValues, where
        // the two match.
        Values.strings.AUTHOR_TIMER_CHECK_RANK_ERROR = "you connect device need more high authorization rank,  you account will be force lagout";
        Values.strings.AUTHOR_TIMER_CHECK_UNKONW = "you authorization check result unkonw, you account will be force lagout";
        Values.strings.AUTHOR_TIMER_CHECK_FAKE_NET = "author check net error，but server can connect, you account will be force lagout";
        // 修改密码相关
        Values.strings.CHANGE_PASSWORD_VALUE_EMPTY = "Old password or new password should not be empty";
        Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "New password can not be the same as the old password";
        Values.strings.CHANGE_PASSWORD_ILLEGAL = "Do not change password, please relogin";
        Values.strings.FORCE_CHANGE_PASSWORD_SUCCESS = "Force change password success";
        Values.strings.FORCE_CHANGE_PASSWORD_ERROR = "Force change password error";
        // 图形校验码
        Values.strings.RAND_CODE_REGET_FAILED = "Reacquire rand code failed";
        Values.strings.RAND_CODE_IS_NOT_SET = "Rand code is not set";
        // VPN部分相关
        Values.strings.VPN_INFOS_HAVE_ERROR = "VPN infos have error";
        Values.strings.VPN_INIT_FAIL = "VPN init fail";
        Values.strings.VPN_HOST_SHOULD_NOT_BE_EMPTY = "VPN host should not be empty";
        Values.strings.VPN_AUTH_CANCEL = "vpn auth cancel";
        Values.strings.VPN_DNS_PARSE_FAIL = "DNS parse fail";
        Values.strings.VPN_PARAMS_NO_ADDRESS = "You haven't set VPN address. Please check it";
        Values.strings.VPN_PARAMS_ADDR_OR_PORT = "VPN host or port error";
        Values.strings.VPN_NETWORK_CONNECT_FAIL = "Connecting VPN server fail";
        Values.strings.VPN_CONFIG_DOWNLOAD_FAILED = "Download configuration failed";
        // 认证部分相关
        Values.strings.AUTH_PASSWORD_VALUE_EMPTY = "User name or password should not be empty";
        Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY = "Certificate path or password should not be empty";
        Values.strings.AUTH_CERTIFICATE_VALUE_ERROR = "cert path or cert password error";
        Values.strings.AUTH_NOT_MAIN_THREAD = "current thread is not main thread";
        Values.strings.AUTH_PARAMS_ERROR = "auth params error";
        Values.strings.AUTH_VPN_STATUS_ERROR = "current status is not support auth";
        Values.strings.AUTH_SESSION_VALUE_EMPTY = "Session should not be empty";
        Values.strings.AUTH_SMS_CODE_VALUE_EMPTY = "Sms code should not be empty";
        Values.strings.AUTH_SMS_CODE_VALUE_INVALID = "Sms code is invalid";
        Values.strings.AUTH_REGET_SMS_CODE_FAILED = "Reget Sms Code failed";
        Values.strings.AUTH_RADIUS_CODE_VALUE_EMPTY = "Radius code should not be empty";
        Values.strings.AUTH_TOKEN_VALUE_EMPTY = "Token should not be empty";
        Values.strings.AUTH_TICKET_NOT_SUPPORT = "Ticket auth invalid";
        Values.strings.AUTH_FAILED = "Authentication failed";
        // Ends with a colon so that detail appended after this prefix reads as the error info.
        Values.strings.AUTH_FAILED_WITH_HINT = "Authentication failed, error info:";
        Values.strings.AUTH_TICKET_FAILED = "Ticket auth failed";
        Values.strings.AUTH_PRE_AUTH_ERROR = "PreAuth failed";
        Values.strings.AUTH_NO_SUPPORT_AUTH_TYPE = "No support auth type";
    }
}
