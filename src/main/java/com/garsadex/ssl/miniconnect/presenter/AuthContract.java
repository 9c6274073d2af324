/*
 * Declares the two halves of the authentication screen's view-presenter pair: the View receives
 * login progress, failure, success and progress-bar calls, while the Presenter reads the launching
 * intent, relays the VPN activity result and sends a result code back to the calling client.
 */
package com.garsadex.ssl.miniconnect.presenter;

import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;

/**
 * 认证界面控制层契约接口
 */
public interface AuthContract {
    interface View {
        void onLoginProcess(int step, BaseMessage perc);
        void startVpnInitAndLogin();
        void onLoginFailed(ErrorCode errCode, String errMsg, String authMsg);
        void onLoginSuccess();
        void onUpdateLoginProgressInfo(LoginProgress process);
        void showProgressBar();
        void dismissProgressBar();
    }
    interface Presenter {
        void goBackToThirdPartyWork(int resultCode, String errMsg, String authMsg);
        boolean checkIntent();
        void requestL3vpnResult(int requestCode, int resultCode);
        int getCurrentClientType();
        void responseRemoteAction();
    }
}
