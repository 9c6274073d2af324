/*
 * Holds the shared constants of a VPN client: server and protocol settings, HTTP header names,
 * cookie and form-field names, status and error codes, broadcast action names, timing values, and
 * regular expressions that pull URLs out of server pages. Every field of an interface is
 * implicitly public, static and final, so callers read them as IGeneral.NAME or by implementing
 * the interface. String and primitive constants are inlined into the classes that use them, so a
 * changed value only takes effect in classes that are recompiled. Several groups pair a string
 * form and an int form of the same version, and these pairs must be kept in step.
 */
package com.garsadex.ssl.service.utils;

public interface IGeneral {
	
	String SERVICE_ADDR                      = "www.vpn-vendor.example";
	int    CHOOSE_LINE_SLEEP				 = 1000;
	long   SSL_MODE_GMv1_0                   = 0;
	long   SSL_MODE_GMv1_1                   = 1;
	String BUSINESS_CIPHER_SUITE 			 = "RC4-SHA";
	String NATION_CIPHER_SUITE 			     = "RC4-SHA";
	int    HIGH_LIGHT_ITEM_COLOR 		     = 0x3f000000;
	
	/* SSL版本信息 */
	String SSL_ALGOR_GM                      = "2";
	String OPENSSL_GMv1_0                    = "1.0";
	String OPENSSL_GMv1_1                    = "1.1";
	
	
	/* SSL版本信息 */
	String CURRENT_VERSION 					 = IGeneral.VPN_VERSION_62_VDI_20;
	/**
	 * SUPPORT_L3VPN_MIN equals VPN_VERSION_58, and SUPPORT_L3VPN_MIN_INT (5) equals VPN_VERINT_58.
	 * SUPPORT_VERSION_MIN equals VPN_VERSION_521, whose int form is 1.
	 */
	String SUPPORT_L3VPN_MIN 				 = "5.8.0.0";
	String SUPPORT_VERSION_MIN 			     = "5.2.1.0";
	String PHONE_DEV 				         = "android-phone";
	String TABLET_DEV 						 = "android-tablet";
	
	/* HTTP请求方式*/
	String HTTP_TYPE_POST = "POST";
	String HTTP_TYPE_GET = "GET";
	/* 网络相关 */
	String USER_AGENT_VALUE_DEFAULT 		 = "Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	String EN_LANGUAGE                       = "en_US";
	String CN_LANGUAGE                       = "zh_CN";
	int CURRENT_VERSION_INT 				 = 9;
	int SUPPORT_L3VPN_MIN_INT                = 5;
	int SUPPORT_L3VPN_MIN_SDK                = 14;
	int ANDROID_5_0_VERSION_INT              = 20;
    int TABLET_MIN_VERSION                   = 11;
	String HTTP_HEAD_CONTENT 				 = "Content-Type";
	String HTTP_HEAD_CHARSET 				 = "ACCEPT-CHARSET";
	String HTTP_HEAD_USER_AGENT 			 = "User-Agent";							    // 用户代理
	String HTTP_HEAD_RES_COOKIE 			 = "set-cookie";
	String HTTP_HEAD_COOKIE 				 = "Cookie";
	String PROTO_HTTPS_HEAD 				 = "https://";
	String PROTO_HTTP_HEAD 					 = "http://";
	
	
	/* 服务器返回信息*/
	int MERGE_TYPE_FORCED                    = 0x00000001;  
	int MERGE_TYPE_ADAPTIVE                  = 0x00000002; 
	int MERGE_TYPE_NONE                      = 0x00000000; 
	
	int LOSSY_TYPE_JPEG                      = 0x00000001;
	int LOSSY_TYPE_NONE                      = 0x00000000;
	
	String COOKIE_TWFID_STRING 				 = "TWFID";
	String COOKIE_MBTWFID_STRING 			 = "MOBILETWFID";
	int DEFAULT_SSL_PORT 					 = 443;
	
	int  HTTP_OK              				 = 200;  									                 // 请求成功
	int  HTTP_MOVED_PERM           			 = 301; 									                 // 改变地址
	int  HTTP_MOVED_TEMP           			 = 302; 									                 // 改变地址
	
	String INSTALL_TIME_KEY 				 = "install_key";
	
	
	/* 后台服务通信 */
	// 发送信息的action
	String ACTION_PREFIX 					 = "com.garsadex.ssl.vpn.sdk.action.";
	String SERVICE_ACTION_TIMEQRY 			 = "com.garsadex.ssl.vpn.sdk.action.ACTION_TIMEQRY";
	String SERVICE_ACTION_L3VPN 			 = "com.garsadex.ssl.l3vpn.service.EasyappSvpnService";
	String  BROADCAST_ACTION_TIMEQRY         = "com.garsadex.vpn";
	int     BROADCAST_ACTION_TIMEQRY_MSG     = 1;
	String  BROADCAST_ACTION_OOM             = "android_oom";
	
	/* 后台时长查询 */
	// 通知名字
	String TIMEQRY_NOTIFY_TWFID 			 = "twfId";
	String TIMEQRY_NOTIFY_TYPE 			     = "msgType";
	
	// 通知的类型
	int ACTION_TIMEQRY_CONNECTED 			 = 1;
	int ACTION_TIMEQRY_DISCONNECTED 		 = 2;
	int ACTION_TIMEQRY_SHUTDOWN 			 = 3;
	int ACTION_TIMEQRY_UPDATE 				 = 4;  // 在线 需要重新连接    在线  断线   不变
	
	// 发送信息的param
	String TIMEQRY_PARAM_TWFID 				 = "twfId";
	String TIMEQRY_PARAM_IPADDR 			 = "ipAddr";
	String TIMEQRY_PARAM_PORT 				 = "serPort";
	
	/**
	 * 30 * 1000 is folded to 30000 at compile time, thirty times TIMEQRY_MINI_SLEEP.
	 */
	int TIMEQRY_SLEEP 						 = 30 * 1000;
	int TIMEQRY_MINI_SLEEP 					 = 1 * 1000;
	int RE_CONN_TIMEQRY_TIME 				 = 5000;
	int TIMEQRY_ERROR_SLEEP 				 = 5000;
	int TIMEQRY_INTERRUPT_TIME               = 1;
	int TIMEQRY_INTERRUPT_SHOULD_OFFLINE_TIMES = 3;
	
	int TIMEQRY_STATIE_ONLINE 				 = 1;
	int TIMEQRY_STATIE_OFFLINE 				 = 2;
	
	String LOG_TAG_STRANG                    = "EasyConn";
	String LOG_TAG_NETWORK                   = "network";
	String LOG_TAG_RESOURCE                  = "resource";
	String LOG_TAG_AUTH                      = "auth";
	String LOG_TAG_TIMEQRY                   = "TimeQry";
	String LOG_TAG_STATE                     = "serviceStatus";
	/**
	 * The explicit public static final changes nothing, since every interface field already has
	 * these modifiers.
	 */
	public static final String LOG_TAG_SETTING               = "setting";
	public static final String LOG_TAG_PPTP                  = "PPTP"; 
	String ACTIVITY_INTENT_CANCEL 		     = "Activity-Cancel";
	
	
	/* 网络模块 POST相关*/
	String POST_CODE_STRING                  = "svpn_rand_code";
	String POST_RADIUS_STRING                = "svpn_inputradius";
	String POST_SMSCODE_STRING               = "svpn_inputsms";
	String POST_PWD_STRING                   = "svpn_password";
	String POST_TOKEN_STRING                 = "svpn_inputtoken";
	String POST_USERNAME_STRING              = "svpn_name";
	String POST_HIDCODE_STRING               = "hid";
	
	
	/**
	 * 以下代表SDK当前提供的网络代码
	 */
	int AUTH_RESULT_FAIL                     = 0;
	int AUTH_RESULT_SUCCESS                  = 1;
	int AUTH_RESULT_SUCCESS_NEXT             = 2;
	int AUTH_RESULT_SESSION_TIMEOUT          = 3;
	int HTTP_CERT_ERR_SDK                    = 10;
	int HTTP_KEEPALIVE_ERR_SDK               = 9;
	int HTTP_CONN_ERR_SDK                    = 7;
	
	/** 
	 * 以下代表登录时候的认证状态
	 * 需要区分RADIUS和平时密码
	 */
	int AUTH_TYPE_CERT             	         = 0;
	int AUTH_TYPE_PWD              	         = 1;
	int AUTH_TYPE_SMS              	         = 2;
	int AUTH_TYPE_REGETSMS         	         = 3;
	int AUTH_TYPE_HID              	         = 4;
	int AUTH_TYPE_USBKEY           	         = 5;
	int AUTH_TYPE_RADIUS           	         = 6;
	int AUTH_TYPE_TOKEN            	         = 7;
	int AUTH_TYPE_TWFID            	         = 16;
	
	// 前缀过滤
	String MULTILINE_IMG_TAG        = "<img src=\"([^\"]+)\"";
	String MULTILINE_INDEX_TAG1     = "function win_location";
	/**
	 * The escaped parentheses match the literal call syntax, and group 1 is the quoted argument:
	 * win_location("/x") gives /x.
	 */
	String MULTILINE_INDEX_TAG2     = "win_location\\(\"([^\"]+)\"";
	String MULTILINE_INDEX_TAG3     = "requestOnHttp\\(\"([^\"]+)\"";
	
	/* 用于筛选 */
	String WEBAGENT_SINGLE_TAG1 	 = "<script>setTimeout\\(\"window.location=(\\s*)'([^']+)'";
	/**
	 * Matches a refresh meta tag with a digit delay. Group 2 is the URL, which runs up to the next
	 * double quote.
	 */
	String WEBAGENT_SINGLE_TAG2 	 = "<meta http-equiv=\"refresh\" content=\"\\d+;url=(\\s*)([^\"]+)\">";
	/**
	 * This pattern and the two after it carry two whitespace groups around the equals sign, so the
	 * URL is group 3.
	 */
	String WEBAGENT_SINGLE_TAG3 	 = "var links(\\s*)=(\\s*)\"([^\"]+)\"";
	String WEBAGENT_IMG_TAG3 	     = "var imglinks(\\s*)=(\\s*)\"([^\"]+)\"";
	String WEBAGENT_IMGACTIVE_TAG3   = "var test_url(\\s*)=(\\s*)\"([^\"]+)\"";
	
	
	/* 连接状态 */
	String ETHERNET_STATE_CHANGED_ACTION     = "android.net.ethernet.ETHERNET_STATE_CHANGED";
	String EXTRA_ETHERNET_STATE              = "ethernet_state";
	int ETHER_STATE_DISCONNECTED             = 0;
	/**
	 * Derived from DISCONNECTED, giving 1 and 2.
	 */
	int ETHER_STATE_CONNECTING               = ETHER_STATE_DISCONNECTED + 1;
	int ETHER_STATE_CONNECTED                = ETHER_STATE_DISCONNECTED + 2;

	/* 格式是连接的时候否出错了 */
    int	LINE_ERROR_CODE_URL_EMPTY            = -1;
    int	LINE_ERROR_CODE_NOT_CONN             = -2;
    int	LINE_ERROR_CODE_NOT_ADDR             = -3;
    
    int LINE_CONN_SERVICE_TIMEOUT            = 10000;
    int CONN_SERVICE_TIMEOUT                 = 8000; 
    int HTTP_READ_LENGTH                     = 4096;     
    
    String GET_HTTPS_ADDR                 = "((.)+)/por";
	
    String VPN_VERSION_521         =  "5.2.1.0";
    String VPN_VERSION_53          =  "5.3.0.0";
    String VPN_VERSION_55          =  "5.5.0.0";
    String VPN_VERSION_56          =  "5.6.0.0";
    String VPN_VERSION_58          =  "5.8.0.0";
    String VPN_VERSION_60          =  "6.0.0.0";
    String VPN_VERSION_60_VDI_10   =  "6.0.1.0";
    String VPN_VERSION_60_VDI_20   =  "6.0.2.0";
    String VPN_VERSION_62_VDI_20   =  "6.2.2.0";
    
    /**
     * The ints rise from 1 to 9 in the same order as the VPN_VERSION strings above, one per
     * string.
     */
    int VPN_VERINT_521  =  1;
    int VPN_VERINT_53   =  2;
    int VPN_VERINT_55   =  3;
    int VPN_VERINT_56   =  4;
    int VPN_VERINT_58   =  5;
    int VPN_VERINT_60   =  6;
    int VPN_VERINT_60_VDI_10  =  7;
    int VPN_VERINT_60_VDI_20  =  8;
    int VPN_VERINT_62_VDI_20  =  9;
    
    
    int VERSION_TYPE_SSL    =  1;
    int VERSION_TYPE_VSP    =  2;
    int VERSION_TYPE_VDI    =  3;
    
    
    /** 当前版本与服务器版本交互结果 **/  
    int VERSION_NONE	=	1;	 // 最新版本
    int VERSION_UPDATE  =	2;	 // 更新
    int VERSION_INVALID  =	3;	 // IP 失效
    int VERSION_FAIL     =	4;	 // 交互失败
    
}
