/*
 * Mutable holder for one authentication request: the activity, the server URL and the mode, plus
 * either a user name and password or a third-party type and info. Each setter fills only its own
 * credential pair, so the other pair keeps any values set earlier.
 */
package com.garsadex.ssl.AuthManager.bean;

import android.app.Activity;

import java.net.URL;

public class AuthParams {

    public Activity activity;

    public URL url;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 密码
     */
    public String userPassword;

    /**
     * 第三方认证类型
     */
    public String authType;
    /**
     * 第三方认证所需信息
     */
    public String authInfo;

    /**
     * 认证模式，单次或混合认证
     */
    public int authMode;


    public void setAuthNamePassInfo(Activity activity, URL url, String userName, String userPassword, int authMode) {
        this.url = url;
        this.userName = userName;
        this.userPassword = userPassword;
        this.authMode = authMode;
        this.activity = activity;
    }

    public void setAuthThirdInfo(Activity activity, URL url, String authType, String authInfo, int authMode) {
        this.url = url;
        this.authType = authType;
        this.authInfo = authInfo;
        this.authMode = authMode;
        this.activity = activity;
    }

    /**
     * Prints only the URL, user name, auth type and mode, leaving out the password and the
     * third-party info.
     */
    @Override
    public String toString() {
        return "AuthParams{" +
                "url=" + url +
                ", userName='" + userName + '\'' +
                ", authType='" + authType + '\'' +
                ", authMode=" + authMode +
                '}';
    }
}
