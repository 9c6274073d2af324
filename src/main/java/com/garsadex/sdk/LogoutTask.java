/*
 * Runnable posted by LogoutListenerImpl to call one captured logout listener on the main thread.
 * Unlike the auth tasks, it does not reread the wrapper, so a listener unregistered after posting
 * still gets this event.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;

class LogoutTask implements Runnable {

    final LogoutListenerImpl outer;
    final SFLogoutListener logoutListener;
    final SFLogoutType logoutType;
    final  SFBaseMessage message;

    LogoutTask(LogoutListenerImpl listenerImpl, SFLogoutListener listener, SFLogoutType type, SFBaseMessage msg) {
        this.outer =  listenerImpl;
        this.logoutListener = listener;
        this.logoutType = type;
        this.message = msg;
    }

    @Override
    public void run() {
        logoutListener.onLogout(logoutType, message);
    }
}
