package com.garsadex.ssl.miniconnect.config;

/**
 * 升级常量
 */
public class UpdateKey {
    //是否升级版本
    public static int Updatelevel = 4;
    /** 服务器发过来的通用信息*/
    public static final int UPDATE_MESSAGE = 4;
    //服务器发过来的强制升级信息
    public static final int FORCE_UPDATE_MESSAGE = 3;
}
