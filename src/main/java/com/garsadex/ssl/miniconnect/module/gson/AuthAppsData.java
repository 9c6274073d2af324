package com.garsadex.ssl.miniconnect.module.gson;

import java.util.List;

/**
 * The auth-app list of AuthAppsInfo.json (asset, cache or download): {"authAppInfo":[{...}]}.
 */
public class AuthAppsData {
    private List<AuthAppInfoBean> authAppInfo;

    public List<AuthAppInfoBean> getAuthAppInfo() {
        return authAppInfo;
    }

    public static class AuthAppInfoBean {
        private String authName;
        private String sourceScheme;
        private String packageName;
        private String appIconUrl;
        // name of the drawable shown until the icon is loaded
        private String placeholder;

        public String getAuthName() {
            return authName;
        }

        public String getSourceScheme() {
            return sourceScheme;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppIconUrl() {
            return appIconUrl;
        }

        public String getPlaceholder() {
            return placeholder;
        }
    }
}
