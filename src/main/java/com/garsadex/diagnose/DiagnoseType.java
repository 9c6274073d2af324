/*
 * Integer bit flags that select diagnosis items. Each item owns one distinct bit, so flags combine
 * with bitwise OR and are tested with AND. NONE is zero, and ALL ORs the five item bits into 0x1F.
 */
package com.garsadex.diagnose;

public class DiagnoseType
{
    /**
     * 不指定任何诊断项
     */
    public static final int DIAG_TYPE_NONE = 0x00;
    /**
     * 网络环境诊断
     */
    public static final int DIAG_TYPE_NETWORK_ENV = 0x01;
    /**
     * 网络可达性诊断
     */
    public static final int DIAG_TYPE_NETWORK_ACESS = 0x02;
    /**
     * 单网关环境下，VPN可达性诊断
     */
    public static final int DIAG_TYPE_VPN_ACCESS = 0x04;
    /**
     * 隧道诊断
     */
    public static final int DIAG_TYPE_TUNNEL = 0x08;
    /**
     * 应用连接诊断
     */
    public static final int DIAG_TYPE_RESOURCE = 0x10;
    /**
     * 指定全部的诊断项
     */
    public static final int DIAG_TYPE_ALL = (DIAG_TYPE_NETWORK_ENV|DIAG_TYPE_NETWORK_ACESS
            |DIAG_TYPE_VPN_ACCESS|DIAG_TYPE_TUNNEL|DIAG_TYPE_RESOURCE);
}
