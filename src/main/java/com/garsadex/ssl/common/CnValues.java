/*
 * Writes Chinese message text into the shared fields of Values.strings. The fields fall into
 * groups for the authorization timer checks, password change, image verification code, VPN setup
 * and authentication. EnValues.init assigns exactly the same set of fields with English text.
 * Whichever of the two init methods ran last therefore decides the language that every later
 * reader of Values.strings sees.
 */
package com.garsadex.ssl.common;

public class CnValues {
    /**
     * Only assigns string constants and keeps no state of its own. Calling it again reassigns the
     * same values, so repeated calls leave the same result.
     */
    public static void init() {
        // 认证定时检查
        Values.strings.AUTHOR_TIMER_CHECK_ERROR = "您的授权检查未通过, 账号将被强制注销";
        // Has the same text as AUTHOR_TIMER_CHECK_FREIZE below, so in Chinese these two outcomes
        // cannot be told apart from the message alone.
        Values.strings.AUTHOR_TIMER_CHECK_RANK_ERROR = "您的授权被冻结, 账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_PARAERROR = "您的授权检查遇到参数解析错误, 账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_NONE = "您的设备未经过授权认证, 账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_FREIZE = "您的授权被冻结, 账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_RANDOM = "您授权校验随机数校验失败，账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_FAKE_NET = "授权校验网络连接失败，但服务端可以连接，账号被强制注销";
        Values.strings.AUTHOR_TIMER_CHECK_UNKONW = "您的授权检查遇到未知错误, 账号被强制注销";
        // 修改密码相关
        Values.strings.CHANGE_PASSWORD_VALUE_EMPTY ="原密码或新密码不能为空";
        Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD = "新密码与原密码不能相同";
        Values.strings.CHANGE_PASSWORD_ILLEGAL = "当前状态不能修改密码，请重新登录";
        Values.strings.FORCE_CHANGE_PASSWORD_SUCCESS = "强制修改密码成功";
        Values.strings.FORCE_CHANGE_PASSWORD_ERROR = "强制修改密码失败";
        // 图形校验码
        Values.strings.RAND_CODE_REGET_FAILED = "获取图形校验码失败";
        Values.strings.RAND_CODE_IS_NOT_SET = "图形校验码未设置";
        // VPN部分相关
        Values.strings.VPN_INFOS_HAVE_ERROR = "VPN信息有误";
        Values.strings.VPN_INIT_FAIL = "VPN初始化失败";
        Values.strings.VPN_HOST_SHOULD_NOT_BE_EMPTY = "VPN端口不能为空";
        Values.strings.VPN_AUTH_CANCEL = "认证过程被取消";
        Values.strings.VPN_DNS_PARSE_FAIL = "域名解析失败";
        Values.strings.VPN_PARAMS_NO_ADDRESS = "没有设置VPN地址";
        Values.strings.VPN_PARAMS_ADDR_OR_PORT = "地址或端口错误";
        Values.strings.VPN_NETWORK_CONNECT_FAIL = "连接VPN服务器失败";
        Values.strings.VPN_CONFIG_DOWNLOAD_FAILED = "下载VPN配置文件失败";
        // 认证部分相关
        Values.strings.AUTH_PASSWORD_VALUE_EMPTY ="用户名或密码不能为空";
        Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY = "证书路径或密码不能为空";
        Values.strings.AUTH_CERTIFICATE_VALUE_ERROR = "证书路径或密码错误";
        Values.strings.AUTH_NOT_MAIN_THREAD = "当前线程非主线程，认证失败";
        Values.strings.AUTH_PARAMS_ERROR = "认证参数错误";
        Values.strings.AUTH_VPN_STATUS_ERROR = "当前VPN状态不支持认证";
        Values.strings.AUTH_SESSION_VALUE_EMPTY = "session不能为空";
        Values.strings.AUTH_SMS_CODE_VALUE_EMPTY = "短信验证码不能为空";
        Values.strings.AUTH_SMS_CODE_VALUE_INVALID = "短信验证码无效";
        Values.strings.AUTH_REGET_SMS_CODE_FAILED = "重新获取短信验证码失败";
        Values.strings.AUTH_RADIUS_CODE_VALUE_EMPTY = "挑战码不能为空";
        Values.strings.AUTH_TOKEN_VALUE_EMPTY = "令牌码不能为空";
        Values.strings.AUTH_TICKET_NOT_SUPPORT = "免密登录无效";
        Values.strings.AUTH_FAILED = "认证失败";
        // Ends with a full-width colon, so any detail joined after this prefix reads as the error
        // hint.
        Values.strings.AUTH_FAILED_WITH_HINT = "认证失败，错误提示：";
        Values.strings.AUTH_TICKET_FAILED = "免密登录失败";
        Values.strings.AUTH_PRE_AUTH_ERROR = "预认证失败";
        Values.strings.AUTH_NO_SUPPORT_AUTH_TYPE = "不支持的认证类型";
    }
}
