/*
 * Defines the fixed set of status codes the SSL layer reports, each enum constant carrying an
 * integer that callers read through value(). The numbers are grouped by range as the header
 * comments show, with small codes 0 to 7 and two negative ones ahead of the four-digit families.
 * No method here maps an integer back to a constant, so going from a number to a constant needs a
 * scan of values().
 */
package com.garsadex.ssl.common;

public enum ErrorCode
{

	/**
	 * SUCCESS carries 0 while SF_ERROR_NONE below carries 1000; they are distinct constants with
	 * distinct numbers, so a check against one does not match the other.
	 */
	SUCCESS(0),
	PARM_ERROR(1),
	NOT_INSTALL(2),
	LOGIN_FAILED(3),
	DNS_FAILED(4),
	DISAGREE_DISCLAIMER(5),
	BOOT_TIME_OUT(6),
	HOST_ERROR(7),
	/**
	 * Declaration order, not the numeric value, drives ordinal() and compareTo(): STARTING (-1) is
	 * declared after HOST_ERROR (7), so it sorts after it although its number is smaller.
	 */
	STARTING(-1),
	UNKNOWN_ERROR(-2),

	//1XXX
	SF_ERROR_NONE(                                    1000), //成功
	SF_ERROR_SERVER_BUSY(               			  1001), //服务器繁忙，请稍后尝试登录
	SF_ERROR_TIME_DENY(        						  1002), //当前时间禁止登录 
	SF_ERROR_AUTH_TYPE_DISABLE(    					  1003), //服务端未启用该认证类型 
	SF_ERROR_NOT_SAME_USER(  						  1004), //与之前登录用户不一致 
	SF_ERROR_AUTH_COMBINATION_INVALID(  			  1005), //需要该用户名的默认认证类型的多因子认证
	SF_ERROR_LICENSED_USER_LIMIT(					  1006), //用户数已达上限，请稍后登录
	SF_ERROR_GROUP_USER_LIMIT(	                      1007), //用户所属组在线用户数已达上限
	SF_ERROR_ACCOUNT_LOCKED(    					  1008), //账号被锁定
    SF_ERROR_IP_LOCKED(    					          1009), //IP被锁定
    SF_ERROR_IP_NEED_WORD_VERIFICATION(    			  1010), //IP连续登录错误,请输入验证码
    
    //11XX 用户名+密码+字符验证码
	SF_ERROR_PASSWOR_INVALID(						  1101), //用户名或密码不正确
    SF_ERROR_USER_EXPIRE(      				          1102), //用户已过期
    SF_ERROR_USER_DISABLE(     				          1103), //用户已禁用
    SF_ERROR_USER_TIMEOUT(     				          1104), //密码已超过有效期
    SF_ERROR_CHARACTERS_INCORRECT(       			  1105), //字符验证码不正确
    SF_ERROR_USER_NEED_WORD_VERIFICATION(    		  1106), //用户连续登录错误,请输入验证码
    
    //12XX 证书登录
    SF_ERROR_CERTIFICATE_INVALID(      		          1201), //证书内容无效
    SF_ERROR_CERTIFICATE_AUTH_DISABLE(		          1202), //证书认证未启用
    SF_ERROR_CERTIFICATE_REVOKED(     				  1203), //服务端证书被吊销
    SF_ERROR_CERTIFICATE_CODE_ERR(   		          1204), //不允许多个用户使用同一证书登录
    SF_ERROR_CERTIFICATE_SIGN_INVALID(		          1205), //签名验证失败，身份认证不通过
    SF_ERROR_CERTIFICATE_NOT_EFFECT(			      1206), //当前时间证书尚未生效
    SF_ERROR_CERTIFICATE_EXPIRE(						1207), //证书已过期
    
    //13XX 手机授权码登录
    SF_ERROR_TICKET_MOBID_INVALID(     				  1301), //不存在的终端标识符
    SF_ERROR_TICKET_CODEID_INVALID(    				  1302), //不存在的终端标识符对应的MOBID
    SF_ERROR_TICKET_PASS_CLOSE(	       				  1303), //关闭手机授权码认证
    SF_ERROR_TICKET_UNKOWN(     			          1304), //未知错误

    //14XX 短信码登录认证
    SF_ERROR_SEND_SMS_MESSAGE(1401),
    SF_ERROR_SMS_PASSWORD_INVALID(1402),
    SF_ERROR_NOT_SET_PHONE_NUMBER(1403),
    SF_ERROR_PHONE_NUMBER_INCORRECT(1404),

    //15XX 虎符EMM登录认证
    SF_ERROR_EMM_NOT_AUTHORZATION(                   1501), //虎符未在注册有效期内
    SF_ERROR_EMM_DEVICE_LIMIT(     		              1502), //EMM设备数已达上限
    SF_ERROR_EMM_DEVICE_FROZEN(						  1503), //设备被EMM冻结
    SF_ERROR_EMM_FAILED(								  1504), //其他错误

    
    //16XX 虎符登录认证
    SF_ERROR_HID_VERIFY_FAILED(      		          1601), //握手包内容无效
    SF_ERROR_HID_EXIST_NOTPASSED(					  1602), //虎符存在，未通过审核
    SF_ERROR_HID_INVALID(     				          1603), //  虎符不存在
    SF_ERROR_HID_LIMIT(   		                      1604), //虎符数已达上限
    SF_ERROR_HID_UPDATE_FAILED(		                  1605), //虎符信息更新失败
    SF_ERROR_HID_GROUP_LIMIT(			              1606), //用户所属组虎符登录数已达上限
    SF_ERROR_HID_SN_LIMIT(						      1607), //虎符SN重复登录
    SF_ERROR_HID_FAILED(                              1608),  //手机认证其他错误
    SF_ERROR_HID_SUBMIT_FAILED(						  1609),  //虎符提交验证码出错
    
    //17XX 短信验证码认证
    SF_ERROR_NO_EXTERNAL_SERVER(                         1701), //短信服务器不存在
    SF_ERROR_TOKEN_PASSWORD_INCORRECT(                   1702), //验证码错误
    SF_ERROR_CHALLENGE_FAILED(								1703), //身份验证失败
    SF_ERROR_CHALLENGE_TIMEOUT(							1704), //身份验证超时
    
   
    //20XX L3VPN 启动错误
    SF_ERROR_CONNECT_VPN_FAILED(           		      2001), //尝试所有线路后连接VPN失败
    SF_ERROR_URL_INVALID(        					  2002), //客户端URL非法
    SF_ERROR_DOMAN_RESOLVE_FAILED(  			      2003), //域名解析失败 
    SF_ERROR_CRACKED_PHONE(  		      			  2004), //破解的设备
    SF_ERROR_SELECT_LINE_FAILED(  		      		  2005), //选路失败
    SF_ERROR_NET_INVALID(  		      		      	  2006), //网络环境无效
    SF_ERROR_ADDRESS_FORMAT(  		                  2007), //地址格式错误
    
    //21XX 登录认证过程出现的错误
    SF_ERROR_AUTH_PARAM_EMPTY(      			      2101), //参数错误
    SF_ERROR_AUTH_TYPE_INVALID(   					  2102), //不合法的认证类型 
    SF_ERROR_CERTIFICATE_NOT_EXIST(					  2103), //没有找到可用证书 
    SF_ERROR_CERTIFICATE_TYPE_ERROR(				  2104), //不支持的证书类型(非SM301)
    SF_ERROR_TICKET_AUTH_DISABLE(				      2105), //服务器不支持TBS授权码认证
    SF_ERROR_BUILD_REQUEST(						      2106), //构建登录请求失败(本地证书错误)
    SF_ERROR_SESSION_INVALID(						  2107), //非法的Sessionid 
    SF_ERROR_AUTH_TYPE_UNSPPORT(					  2108), //不支持当前认证类型
    SF_ERROR_STATUS_ERROR(		 					  2109), //移动SDK状态出错
    SF_ERROR_HID_GET_ERROR(					  2110), //获取设备信息失败
    SF_ERROR_AUTH_INIT_ERROR(					  2111), //登录初始化失败
    
    
    //22XX 启动L3VPN错误
    SF_ERROR_START_L3VPN_FAILED(					  2201), //启动L3VPN失败

    //30XX 修改密码错误
    SF_ERROR_CHPWD_TIMEOUT(                          3001),
    SF_ERROR_CHPWD_NO_PERMISSION(                    3002),
    SF_ERROR_CHPWD_GETINFO_FAIL(					 3003),
    SF_ERROR_CHPWD_WRONG_PWD(						 3004),
    SF_ERROR_CHPWD_SAFE_POLICY(						 3005),
    SF_ERROR_CHPWD_FAILED(					 		 3006),
    SF_ERROR_VPN_NOT_LOGIN(							 3007),
    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(               3008), //新密码与当前密码相同
    
    //31XX 转发错误
    SF_ERROR_FORWARD_FAILED(         			      3101), //转发请求给VPN服务失败

    //32XX 内存错误
    SF_ERROR_OUT_OF_MEMORY(          			      3201), //内存申请失败
    

    
    //40XX 其他错误
    SF_ERROR_OTHER_ERROR(  			      		      4001), //其他错误
    
   	/**
   	 * The 6XXX codes use the SFSDP prefix rather than SF and have no range header; numbering jumps
   	 * here from 4001 to 6001.
   	 */
   	SFSDP_ERROR_AUTH_FAILED(       			      		  6001), //认证失败
   	SFSDP_ERROR_SUPPORTSECOND(       			      	  6002), //服务器下发二次认证
	SFSDP_ERROR_SELECTLINE(       			      	  6003), //选路异常

	/**
	 * This lone semicolon ends the constant list, so new constants go above it, each followed by a
	 * comma; every value declared above is unique, which keeps a number-to-constant scan
	 * unambiguous.
	 */
	;

	/**
	 * The initializer 0 never survives, since the only constructor overwrites it for every
	 * constant.
	 */
	private int value = 0;

	ErrorCode(int value) {
		this.value = value;
	}

	/**
	 * Returns the number given in the declaration, which is independent of ordinal(); for example
	 * SF_ERROR_OTHER_ERROR yields 4001.
	 */
	public int value()
	{
		return this.value;
	}

}
