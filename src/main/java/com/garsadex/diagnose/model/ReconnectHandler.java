/*
 * Runs VPN reconnect requests from the diagnosis page on the main looper and answers each one with
 * the VPN status code. A try message cycles the VPN service state, stores the page's callback and
 * arms a five-second timeout. A later success or timeout message reports the current status to
 * that callback and clears it. Whichever comes first answers, and the other finds nothing to
 * complete.
 */
package com.garsadex.diagnose.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.l3vpn.service.L3vpnController;
import com.garsadex.ssl.l3vpn.service.LoginState;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;

import java.lang.ref.WeakReference;

import wendu.dsbridge.CompletionHandler;

class ReconnectHandler extends Handler{
    private static final String TAG = "ReconnectHandler";
    public static final int MSG_TRY_RECONNECT_VPN = 1;
    public static final int MSG_RECONNECT_VPN_TIMEOUT = 2;
    public static final int MSG_RECONNECT_VPN_SUCCESS = 3;
    public static final int RECONNECT_VPN_TIMEOUT = 5 * 1000;
    private CompletionHandler<Integer> mReconnectVpnCompletionHandler;
    private WeakReference<DiagnoseWebModel> mDiagnoseWebModelWeakReference;


    ReconnectHandler(WeakReference<DiagnoseWebModel> modelWeakReference) {
        super(Looper.getMainLooper());
        mDiagnoseWebModelWeakReference = modelWeakReference;
        mReconnectVpnCompletionHandler = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.info(TAG, "handleMessage what:" + msg.what);
        switch (msg.what) {
            case MSG_TRY_RECONNECT_VPN:
                // Drops a timeout left over from an earlier request so that it cannot answer this
                // new one early.
                removeMessages(MSG_RECONNECT_VPN_TIMEOUT);
                // Offline is set before online, so the service state ends as online.
                L3vpnController.getInstance().updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
                L3vpnController.getInstance().updateVpnServiceState(LoginState.LOGIN_STATE_ONLINE);
                mReconnectVpnCompletionHandler = (CompletionHandler<Integer>) msg.obj;
                // Without a callback there is nothing to answer, so no timeout is armed.
                if (mReconnectVpnCompletionHandler == null) {
                    return;
                }
                sendEmptyMessageDelayed(MSG_RECONNECT_VPN_TIMEOUT, RECONNECT_VPN_TIMEOUT);
                break;
            case MSG_RECONNECT_VPN_SUCCESS:
                removeMessages(MSG_RECONNECT_VPN_TIMEOUT);
                // falls through to report the current state
            case MSG_RECONNECT_VPN_TIMEOUT:
                // This branch is reached by a success with no pending request, or by a second
                // event after the first has already answered.
                if (mReconnectVpnCompletionHandler == null) {
                    Log.info(TAG, "mReconnectVpnCompletionHandler is null.");
                    return;
                }
                Log.info(TAG, "handleMessage complete state:" + VpnServiceManager.getInstance().getVpnStatus());
                mReconnectVpnCompletionHandler.complete(VpnServiceManager.getInstance().getVpnStatus().intValue());
                mReconnectVpnCompletionHandler = null;
                break;
            default:
                break;
        }
    }
}
