/*
 * Runnable posted by OnlineResultListenerImpl to deliver onAuthSuccess on the main thread. It
 * rereads authResultListener when run and does nothing if that field has since become null.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;

class AuthSuccessTask implements Runnable {

    final OnlineResultListenerImpl listener;
    final SFBaseMessage message;

    AuthSuccessTask(OnlineResultListenerImpl onlineResultListener, SFBaseMessage authMessage) {
        this.listener = onlineResultListener;
        this.message = authMessage;
    }

    @Override
    public void run() {
        if (listener.wrapper.authResultListener != null) {
            listener.wrapper.authResultListener.onAuthSuccess(message);
        }
    }
}
