package com.garsadex.ssl.miniconnect.config;

/**
 * 升级信息参数
 */
public class DownloadKey {
    /**
     * 新版本版本号
     */
    public static int newVersionCode = 0;
    /**
     * 更新日志
     */
    public static String changeLog = "";
    /**
     * 新版本名
     */
    public static String newVersionName = "";
    /**
     * 下载链接
     */
    public static String apkUrl = "";
    /**
     * 最小版本号
     */
    public static int minVersionCode = 0;
}
