package com.garsadex.sdk.base;

import android.content.Context;

import com.garsadex.sdk.entry.SFLaunchEntry;

import java.util.Map;

/**
 * What the SDK offers the app: auth starts and their results, logout, options and white lists,
 * tunnel and log-upload listeners, and device and data checks. URLs come first in the auth starts.
 */
public interface ISFSecuritySDKWrapper {
    boolean allowResetPassword();

    void cancelAuth();

    void clearApplicationData(Context applicationContext);

    void clearLogoutListeners();

    void doMigrateSandBoxData(Context applicationContext);

    void doSecondaryAuth(SFAuthType authType, Map<String, String> authParams);

    void enableDebugLog(boolean isDebug);

    SFAuthStatus getAuthStatus();

    void getPswStrategy(SFGetPswStrategyListener pswStrategyListener);

    String getSDKLogDir();

    String getSDKOptions(SFSDKOptions sdkOption);

    String getSdkVersion();

    String getSession();

    String[] getWhiteAppList();

    String[] getWhiteSignatureList();

    void initSDK(Context applicationContext, SFSDKMode sdkMode, int sdkFlag, Map<SFSDKExtras, String> sdkExtras);

    boolean isDeviceRooted();

    boolean isKeyguardSecure(Context context);

    boolean isNeedMigrateData(Context context);

    boolean isRunOnEmulator();

    boolean isSDPServer();

    void logout();

    boolean needProcess(String rand);

    String packLog(String logPath);

    void reUploadLog(String logPath);

    void refuseUploadLog(String logPath);

    void regetRandCode(SFRegetRandCodeListener listener);

    void regetSmsCode(SFRegetSmsListener listener);

    void registerLogoutListener(SFLogoutListener listener);

    void resetPassword(String oldpassword, String newpassword, SFResetPasswordListener resetPasswordListener);

    void setAppLaunchListener(SFLaunchEntry.SFAppLaunchListener listener);

    void setAuthResultListener(SFAuthResultListener listener);

    boolean setNetworkWhitelist(String networkWhitelist);

    void setSDKOptions(SFSDKOptions sdkOption, String value);

    void setTunnelStatusListener(SFTunnelStatusListener listener);

    void setUploadLogListener(SFUploadLogListener listener);

    void setWhiteAppList(String[] appNameList, String[] appSignatureList);

    boolean startAutoTicket();

    void startCertAuth(String inputUrl, String certPath, String certPass);

    void startPasswordAuth(String inputUrl, String userName, String userPass);

    void startPrimaryAuth(String inputUrl, String path, String content);

    void startPrimaryForgetPwdAuth(String inputUrl);

    void startPrimarySmsAuth(String inputUrl, String phone);

    void startSessionAuth(String inputUrl, String session);

    void startThirdAuth(String inputUrl, Map<String, String> authParams);

    void unregisterLogoutListener(SFLogoutListener listener);

    boolean updateConfig(String updateConfig);

    boolean updatePolicy(String updatePolicy);

    void uploadLog(String logkey);
}
