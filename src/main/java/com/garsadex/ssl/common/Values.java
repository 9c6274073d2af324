package com.garsadex.ssl.common;

/**
 * The core's message texts in the current language. CnValues and EnValues fill the fields;
 * Chinese is the default until initStringsLanguage picks another.
 */
public class Values {
    public static final Strings strings = new Strings();

    static {
        initStringsLanguage("zh_CN");
    }

    /**
     * "en_US" selects English; any other language Chinese.
     */
    public static void initStringsLanguage(String language) {
        if ("en_US".equals(language)) {
            EnValues.init();
        } else {
            CnValues.init();
        }
    }

    public static class Strings {
        public String AUTHOR_TIMER_CHECK_ERROR;
        public String AUTHOR_TIMER_CHECK_FAKE_NET;
        public String AUTHOR_TIMER_CHECK_FREIZE;
        public String AUTHOR_TIMER_CHECK_NONE;
        public String AUTHOR_TIMER_CHECK_PARAERROR;
        public String AUTHOR_TIMER_CHECK_RANDOM;
        public String AUTHOR_TIMER_CHECK_RANK_ERROR;
        public String AUTHOR_TIMER_CHECK_UNKONW;
        public String AUTH_CERTIFICATE_VALUE_EMPTY;
        public String AUTH_CERTIFICATE_VALUE_ERROR;
        public String AUTH_FAILED;
        public String AUTH_FAILED_WITH_HINT;
        public String AUTH_NOT_MAIN_THREAD;
        public String AUTH_NO_SUPPORT_AUTH_TYPE;
        public String AUTH_PARAMS_ERROR;
        public String AUTH_PASSWORD_VALUE_EMPTY;
        public String AUTH_PRE_AUTH_ERROR;
        public String AUTH_RADIUS_CODE_VALUE_EMPTY;
        public String AUTH_REGET_SMS_CODE_FAILED;
        public String AUTH_SESSION_VALUE_EMPTY;
        public String AUTH_SMS_CODE_VALUE_EMPTY;
        public String AUTH_SMS_CODE_VALUE_INVALID;
        public String AUTH_TICKET_FAILED;
        public String AUTH_TICKET_NOT_SUPPORT;
        public String AUTH_TOKEN_VALUE_EMPTY;
        public String AUTH_VPN_STATUS_ERROR;
        public String CHANGE_PASSWORD_ILLEGAL;
        public String CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        public String CHANGE_PASSWORD_VALUE_EMPTY;
        public String FORCE_CHANGE_PASSWORD_ERROR;
        public String FORCE_CHANGE_PASSWORD_SUCCESS;
        public String RAND_CODE_IS_NOT_SET;
        public String RAND_CODE_REGET_FAILED;
        public String VPN_AUTH_CANCEL;
        public String VPN_CONFIG_DOWNLOAD_FAILED;
        public String VPN_DNS_PARSE_FAIL;
        public String VPN_HOST_SHOULD_NOT_BE_EMPTY;
        public String VPN_INFOS_HAVE_ERROR;
        public String VPN_INIT_FAIL;
        public String VPN_NETWORK_CONNECT_FAIL;
        public String VPN_PARAMS_ADDR_OR_PORT;
        public String VPN_PARAMS_NO_ADDRESS;
    }
}
