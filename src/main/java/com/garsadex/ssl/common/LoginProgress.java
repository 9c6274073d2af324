/*
 * Names the login stages in order, each with a progress number rising from 10 to 100, and maps
 * each stage to a display message.
 */
package com.garsadex.ssl.common;

public enum LoginProgress
{

	LOGIN_START_SELECT_LINE					(10),	//开始选路
	LOGIN_SELECT_LINE_OK_BEGIN_INIT			(30),	//选择线路成功，开始初始化
	LOGIN_INIT_OK_BEGIN_AUTH				(50),	//初始化成功，开始认证
	LOGIN_START_AUTH_OK_BEGIN_START_SERVER	(95),	//VPN认证成功，开始启动服务
	LOGIN_START_SERVER_TUNNEL_OK			(98),	//VPN隧道建立成功
	LOGIN_START_SERVER_OK					(100);	//启动服务成功
	
	
	private int value = 0;
	
	LoginProgress(int value) {
		this.value = value;
	}
	    
	public int value()
    {
        return this.value;
    }
	
	public static String getLoginProgressDesc(LoginProgress loginProgress){
		
    	// A null argument throws NullPointerException here.
    	switch (loginProgress){
    		case LOGIN_START_SELECT_LINE:   return  "VPN开始选路...";
    		case LOGIN_SELECT_LINE_OK_BEGIN_INIT:  return "VPN选路成功，正在初始化...";
    		case LOGIN_INIT_OK_BEGIN_AUTH:  return "VPN初始化成功，正在认证...";
    		case LOGIN_START_AUTH_OK_BEGIN_START_SERVER:  return "VPN认证成功，正在启动服务...";
    		// Shares its message with the previous stage, so the text stays the same from 95 to
    		// 98.
    		case LOGIN_START_SERVER_TUNNEL_OK:  return "VPN认证成功，正在启动服务...";
    		case LOGIN_START_SERVER_OK: return "VPN启动成功，欢迎使用!";
    		default: return "登录中...";
    	}
	}
    
}
