/*
 * Delivers one auth-progress event on the main thread after AuthResultListenerImpl posts it from
 * another thread. It reads the wrapper's authResultListener when it runs, so a listener cleared in
 * between receives nothing.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;

class AuthProgressTask implements Runnable {

    final AuthResultListenerImpl listener;
    final SFAuthType authType;
    final SFBaseMessage message;

    AuthProgressTask(AuthResultListenerImpl listenerImpl, SFAuthType authType, SFBaseMessage message) {
        this.listener = listenerImpl;
        this.authType = authType;
        this.message = message;
    }

    @Override
    public void run() {
        if (listener.wrapper.authResultListener != null) {
            listener.wrapper.authResultListener.onAuthProgress(authType, message);
        }
    }
}
