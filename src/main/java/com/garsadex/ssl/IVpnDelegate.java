/*
 * Defines the callback interface a host app implements to receive SDK events, plus the integer and
 * string constants those events and login parameters use. vpnCallback delivers a request code and
 * a result code, vpnRndCodeCallback delivers verification code data as raw bytes, and
 * vpnStatusCallback delivers a VpnStatus object. Request, result and status codes are separate
 * numeric spaces that reuse the same small integers, so a value has meaning only against the
 * constant group it belongs to.
 */
package com.garsadex.ssl;

import com.garsadex.ssl.l3vpn.service.VpnStatus;

/**
 * IVpnDelegate
 * 
 * IVpnDelegate是Sdk的回调接要，第三方应用必须注册这个接口，才能使用
 * Sdk提供的认证服务，否则无法正确完成认证任务。
 */
public interface IVpnDelegate extends IConstants {

    /**
     * 登录过程中，登录回调函数，底层会根据SDK登录状态主动调用这个函数
     * 
     * @param requestCode 请求码，表示请求的状态或请求的类型
     * @param resultCode 结果码，表示登录结果
     */
    public void vpnCallback(int requestCode, int resultCode);

    /**
     * 请求随机码回调函数参数，登录过程中需要用户输入验证码时会回调此函数，第三方应用在此回调中显示验证码
     * 
     * @param rndCode 随机验证码数据
     */
    public void vpnRndCodeCallback(byte[] rndCode);

    /**
     * L3VPN服务连接状态回调函数，在L3VPN服务重新连接时会触发该回调函数
     * 
     * @param status l3vpn连接状态
     */
    public void vpnStatusCallback(VpnStatus status);

    /**
     * Request codes: REQUEST_L3VPNSERVICE is 1 and REQUEST_CERT_PATH is 2, the same numbers as
     * RESULT_VPN_INIT_SUCCESS and RESULT_VPN_AUTH_SUCCESS, so read them only from the requestCode
     * argument.
     */
    public static final int REQUEST_L3VPNSERVICE = 1;
    public static final int REQUEST_CERT_PATH = 2;

    /**
     * Result codes run from -7 to 7, and every negative value marks a failure; a sign test alone
     * is not enough, since RESULT_VPN_OTHER (6) is also an error and RESULT_VPN_NONE is 0. Most
     * block comments in this section follow the constant they describe rather than precede it.
     */
    public static final int REAULT_VPN_STATUS_CHANGED = 7;
    /** 资源连接状态改变消息，如L3VPN恢复连接成功，断开连接等 */

    public static final int RESULT_VPN_NONE = 0;
    /**
     * 表示账户验证成功，但到此为止，上传设备参数，L3VPN连接等过程还没结束的通知码。 此消息表示初始化成功 {@link IVpnDelegate#RESULT_VPN_INIT_SUCCESS}
     * 或账户验证成功 {@link IVpnDelegate#RESULT_VPN_AUTH_SUCCESS}
     */

    public static final int RESULT_VPN_INIT_SUCCESS = 1;
    /** vpn初始化成功回调消息，表示vpn环境已经初始化成功。 */

    public static final int RESULT_VPN_INIT_FAIL = -2;
    /**
     * vpn初始化失败回调消息，表示vpn环境初始化失败，login过程会受到影响。<br/>
     * 初始化失败的原因可能有防火墙配置不当，网络状态不佳等。
     */

    public static final int RESULT_VPN_AUTH_SUCCESS = 2;
    /** 用户登录成功 */

    public static final int RESULT_VPN_AUTH_FAIL = -1;
    /** 用户登录失败 */

    public static final int RESULT_VPN_AUTH_LOGOUT = 3;
    /** 登录成功后用户登出成功。 */

    public static final int RESULT_VPN_AUTH_CANCEL = 4;
    /** 登录过程中取消登录。 */

    public static final int RESULT_VPN_L3VPN_SUCCESS = 5;
    /** VPN客户端服务连接成功回调消息，表示vpn隧道已经全部初始化完成，支持应用流量的访问。 */

    public static final int RESULT_VPN_L3VPN_FAIL = -3;
    /** VPN客户端服务连接失败回调消息，表示vpn隧道初始化失败，不支持应用流量的访问。 */

    public static final int RESULT_VPN_L3VPN_FATAL = -4;
    /**
     * vpn隧道初始化失败，登录无法继续。<br/>
     * 多种原因均可能引发此错误，隧道遭到篡改的情况最为常见，第三方应用取得此errCode后应当采取必要的补救措施。
     */

    public static final int RESULT_VPN_L3VPN_RELOGIN = -5;
    /** vpn隧道断开{@link IVpnDelegate#RESULT_VPN_L3VPN_FAIL}之后的重连失败通知。 */

    public static final int RESULT_VPN_L3VPN_SHOULD_REBOOT = -6;
    /**
     * SDK认为vpn隧道无效，登录无法继续。<br/>
     * 此错误表示SDK当前出现异常，请第三方应用重启APK，重启SDK，如果问题仍然存在请联系SDK开发人员。
     */

    public static final int RESULT_VPN_AUTHOR_CHECK_FAILED = -7;
    /** 授权码校验失败 */

    public static final int RESULT_VPN_OTHER = 6;
    /** 其它错误 */

    /**
     * VPN状态 0-未初始化或初始化失败 1-正在初始化
     * 
     * 2-初始化完成 3-正在登录 4-正在重连 5-登录成功
     * 
     * 6-正在登出

     * 7-发生异常中断
     * 
     * 8-登出成功
     * 
     * 9-请求超时，上次请求未完成
     * 
     * 10-查询出错
     * 
     * 11-正在取消登录
     * 
     * 12-网络恢复可用，隧道资源能够重新访问
     * 
     * 13-网络断开，隧道资源无法访问
     */

    public static final int VPN_STATUS_UNSTART = 0;
    /**
     * Status codes form the contiguous range 0 to 13, starting at VPN_STATUS_UNSTART;
     * VPN_TUNNEL_OK (100) and VPN_STATUS_QUERY_NOT_INIT (-1) sit outside it, so a range check on
     * 0..13 would reject those two.
     */
    public static final int VPN_STATUS_INITING = 1;
    public static final int VPN_STATUS_INIT_OK = 2;
    public static final int VPN_STATUS_LOGINING = 3;
    public static final int VPN_STATUS_RELOGIN = 4;
    public static final int VPN_STATUS_AUTH_OK = 5;
    public static final int VPN_STATUS_EXITING = 6;
    /**
     * Shares the value 7 with REAULT_VPN_STATUS_CHANGED, so a status must not be matched against
     * result constants.
     */
    public static final int VPN_STATUS_ERR_THREAD = 7;
    public static final int VPN_STATUS_LOGOUT = 8;
    public static final int VPN_STATUS_TIME_OUT = 9;
    public static final int VPN_STATUS_QUERY_ERR = 10;
    public static final int VPN_STATUS_CANCELING = 11;
    public static final int VPN_STATUS_ONLINE = 12;
    public static final int VPN_STATUS_OFFLINE = 13;
    // 隧道中数据可访问
    public static final int VPN_TUNNEL_OK = 100;
    // VPN查询当前状态异常
    public static final int VPN_STATUS_QUERY_NOT_INIT = -1;

    /**
     * EXTRA
     */

    public static final String EXTRA = "Extra";

    /**
     * AUTOLOGIN
     */

    public static final String AUTO_LOGIN_OFF_KEY = "GarsadexSdk.AutoLogin.Off.Key";

    /**
     * TwfidAuth
     */
    public static final String TWF_AUTH_TWFID = "TwfidAuth.twfid";

    /**
     * CodeAuth
     */
    public static final String CODE_AUTH_TYPE = "CodeAuth.type";
    /**
     * The String constants from here down are key names whose type fits the key argument of
     * IGarsadexAuth.setLoginParam; most use dotted text of the form 'Group.field'.
     */
    public static final String CODE_AUTH_CODE = "CodeAuth.code";
    public static final String CODE_AUTH_INFO = "CodeAuth.info";

    /**
     * CertAuth
     */
    public static final String CERT_P12_FILE_NAME = "CertAuth.Certs.P12File";
    public static final String CERT_PASSWORD = "CertAuth.Certs.PassWord";

    public static final String VPN_ORI_HOST = "Vpn.orignal.host";

    /**
     * NamePasswordAuth
     */
    public static final String GET_RND_IMAGE = "FirstAuth.RNDIMG";
    /**
     * GET_RND_IMAGE uses the prefix 'FirstAuth.' while the other three keys here use
     * 'NamePasswordAuth.', so the group heading does not predict the key text.
     */
    public static final String SET_RND_CODE_STR = "NamePasswordAuth.svpn_rand_code";
    public static final String PASSWORD_AUTH_USERNAME = "NamePasswordAuth.name";
    public static final String PASSWORD_AUTH_PASSWORD = "NamePasswordAuth.password";

    /**
     * TokenAuth
     */
    public static final String TOKEN_AUTH_CODE = "Token.Auth.Code";

    /**
     * MessageAuth
     */
    public static final String SMS_AUTH_CODE = "Message.Auth.Code";

    /**
     * ChallengeAuth
     */
    public static final String CHALLENGE_AUTH_MSG = "Challenge.Auth.Msg";
    public static final String CHALLENGE_AUTH_REPLY = "Challenge.Auth.Reply";

    /**
     * DingTalkAuth
     */
    public static final String DINGTALK_AUTH_CODE = "DingTalk.Auth.Code";

    /**
     * SSO
     */
    public static final String KEY_AUTH_TICKET = "auth.ticket.key";
    /**
     * The SSO keys use lower-case 'auth.*.key' text, unlike the capitalised group prefixes of the
     * other keys.
     */
    public static final String KEY_AUTH_TICKETENABLE = "auth.ticketEnable.key";

    /**
     * Default
     */
    public static final String AUTH_CONNECT_TIME_OUT = "Auth.Connect.timeout";

    /**
     * amd_garsadex_miniconnect
     */
    public static final String AUTH_DEVICE_LANGUAGE = "Auth.Device.language";

    /**
     * Hardid Auth
     */
    public static final String HARDID_AUTH_HARDID = "HardIdAuth.harid";

    /**
     * 修改密码
     */
    public static final String PASSWORD_AUTH_PASSWORD_NEW = "NamePasswordAuth.password.new";

    //ssl ciphersuite
    public static final String SSL_ALGOR = "SSLALGOR";
    // 结果形式为:";AES128-SHA;AES256-SHA" minSSLV3 | maxSSLV3
    public static final String SSL_CIPHER_SUITE = "SSLCipherSuite";
    /**
     * SSL_ALGOR, SSL_CIPHER_SUITE and GM_VERSION are undotted upper-case key strings, a different
     * pattern from the auth keys.
     */
    public static final String GM_VERSION = "GMVERSION";
    // ssl ciphersuite end

}
