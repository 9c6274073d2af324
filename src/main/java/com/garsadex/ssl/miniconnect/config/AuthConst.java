/*
 * Constants shared by the authentication code, all static final. They cover URL parameter keys,
 * host names and intent action strings for each third-party sign-in client, numeric client and
 * parameter-type codes, discovery auth-type strings and two timing limits. The class holds no
 * logic; it only gives the auth code one place to agree on these values.
 */
package com.garsadex.ssl.miniconnect.config;

public class AuthConst {
    /**
     * Format string for the result reply. The %d slot takes an integer result code and the two %s
     * slots take the message and the auth message, in that order. Values are inserted as given, so
     * any escaping has to happen before formatting.
     */
    public static final String BACK_URL_SCHEME = "identify=sfminiconnect&resultCode=%d&message=%s&authMessage=%s";
    //参数类型 账号密码认证
    public static final int TYPE_ACCOUNT_AUTH = 0;
    //参数类型 微信钉钉
    public static final int TYPE_OTHER_APPS_AUTH = 1;

    //参数key address
    public static final String URL_AUTH_ADDRESS_KEY = "address";
    //参数key type
    public static final String URL_AUTH_TYPE_KEY = "type";
    //后台模式
    public static final String URL_AUTH_SOURCE_SCHEME = "sourceScheme";
    //discovery查询后返回的结果
    public static final String URL_AUTH_AUTH_INFO_KEY = "authInfo";
    //钉钉认证地址字符串key
    public static final String URL_DING_AUTH_ADDRESS_KEY = "vpnaddress";
    //钉钉认证code字符串key
    public static final String URL_DING_AUTH_CODE_KEY = "code";
    //微信认证地址字符串key
    public static final String URL_WX_AUTH_ADDRESS_KEY = "vpn_url";
    //微信认证code字符串key
    public static final String URL_WX_AUTH_CODE_KEY = "vpn_token";
    //钉钉认证应用的Host
    public static final String DINGDING_HOST = "sslvpnclient";
    //微信认证应用的Host
    public static final String WX_HOST = "wxwork";
    //政务微信认证应用的Host
    public static final String ZW_WX_HOST = "wxworklocal";
    //启动微信的Action
    public static final String WEIXIN_ACTION = "com.garsadex.ssl.wxwork.start";
    //启动钉钉的Action
    public static final String DINGTALK_ACTION = "com.garsadex.ssl.dingtalk.start";

    //钉钉
    public static final int CLIENT_DINGTALK = 0;
    //微信
    public static final int CLIETN_WXWORK = 1;
    //政务微信
    public static final int CLIETN_ZW_WXWORK = 2;
    //biz层新的第三方认证
    public static final int CLIENT_NEW_AUTH = 3;

    //钉钉 新 discovery第三方认证 类型
    public static final String AUTH_TYPE_DINGDING = "AUTH_DING";

    //微信 新 discovery第三方认证 类型
    public static final String AUTH_TYPE_WX = "AUTH_WX";
    //政务微信 新 discovery第三方认证 类型
    public static final String AUTH_TYPE_ZW_WX = "AUTH_ZW_WX";

    //钉钉 认证类型 vpnaddressKey的value
    public static final String AUTH_VALUE_THIRD_TYPE_DINGTALK = "auth/dingtalk";
    //政务钉钉 认证类型 vpnaddressKey的value
    public static final String AUTH_VALUE_THIRD_TYPE_GOVDINGTALK = "auth/govDingtalk";
    //企业微信 认证类型 vpnaddressKey的value
    public static final String AUTH_VALUE_THIRD_TYPE_QYWECHAT = "auth/qywechat";

    //第三方应用查询后获取获取key的Action
    public static final String THIRD_PARTY_AUTH_ACTION = "com.garsadex.ssl.thirdparty.start";
    //第三方应用查询后获取key的Host
    public static final String THIRD_PARTY_AUTH_HOST = "sfoperation";

    //查询启动的code
    public static final String CODE_PARAMS_KEY = "dingtalk_code";
    /**
     * Parameter key named bootTime. The two timing limits below are plain numbers, and their unit
     * is set by whatever code compares against them.
     */
    public static final String URL_BOOT_TIME_KEY = "bootTime";

    //超时限定值
    public static final int AUTH_MAX_TIME = 15;
    //超时的安全判断时间
    public static final int AUTH_SAFE_TIME = 15000;
}
