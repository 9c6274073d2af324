/*
 * Declares the two contracts between the screen that handles an external login request and the
 * object that drives it. The presenter pushes progress, login results, connection status and
 * messages through View. The screen calls Presenter to reconnect, log out, parse the incoming link
 * and hand the result back.
 */
package com.garsadex.ssl.miniconnect.userhome;

import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.l3vpn.service.VpnStatus;

/**
 * 三方接入View层与Presenter层接口类
 */
public interface UserHomeContract {
    /**
     * Implemented by the screen and called by the presenter.
     */
    interface View {

        void showProgressBar();

        void dismissProgressBar();

        void startVpnInitAndLogin();

        void onLoginSuccess();

        void onLoginProcess(int type, BaseMessage msg);

        void onLoginFailed(ErrorCode error_code, String msg, String serialMsg);

        void onUpdateLoginProgressInfo(LoginProgress progress);

        void showConnectStatus(VpnStatus state);

        void showMessage(int messageid);
    }

    interface Presenter {

        void updateState();

        void reconnect();

        void stop();

        void logout();

        void responseRemoteAction();

        /**
         * removeTaskFlag becomes the resultCode sent back to the caller.
         */
        void goBackToThirdPartyWork(int removeTaskFlag, String message, String authMessage);

        int getCurrentClientType();

        void requestL3vpnResult(int requestCode, int result);
    }
}
