/*
 * Shared keys and codes for saving authenticated addresses: the SharedPreferences file name and
 * key that AuthUtils reads and writes, two hybrid auth type codes, and a timeout key.
 */
package com.garsadex.ssl.AuthManager.constant;

public final class AuthManagerConstant {
    public static final String HYBRID_AUTH_NOT_SUPPORT_MESSAGE = "不支持二次认证";

    /**
     * 存取已经认证过的地址列表
     */
    public static final String HYBRID_AUTH_CONFIG_NAME = "hybrid_auth_config";
    public static final String HYBRID_AUTH_CONFIG_JSON = "hybrid_auth_json";

    public static final int HYBRID_AUTH_TYPE_PASSWORD = 1;
    public static final int HYBRID_AUTH_TYPE_THRID = 2;

    public static final String HYBRID_TIMEOUT_KEY = "timeOut";
}
