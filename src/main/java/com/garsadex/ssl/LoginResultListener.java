/*
 * Declares login callbacks: typed progress messages, progress updates, success, and failure with
 * error code, message and path.
 */
package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;

public interface LoginResultListener extends IConstants {
    void onLoginProcess(int msgType, BaseMessage info);
    void onLoginSuccess();
    void onUpdateLoginProgressInfo(LoginProgress prog);
    void onLoginFailed(ErrorCode errCode, String errMsg, String expPath);
}
