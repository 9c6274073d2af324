/*
 * Fans one logout event from the inner SDK out to every listener registered on the wrapper. The
 * listener set is copied into an array under a lock, and each listener is then called outside the
 * lock: inline on the main thread, or through a posted LogoutTask otherwise. With no listeners
 * registered, the event is logged and dropped.
 */
package com.garsadex.sdk;

import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.utils.SFLogN;

class LogoutListenerImpl implements SFLogoutListener {

    final SFSecuritySDKWrapperImpl wrapper;

    LogoutListenerImpl(SFSecuritySDKWrapperImpl wrapperImpl) {
        this.wrapper = wrapperImpl;
    }

    @Override
    public void onLogout(SFLogoutType type, SFBaseMessage message) {
        SFLogoutListener[] listeners;
        SFLogN.info("SFMobileSecuritySDK", "onLogout:" + type);
        int length = 0;
        synchronized (this) {
            if (wrapper.logoutListeners.isEmpty()) {
                SFLogN.fatal("AUTH_LOGOUT_FLOW", "can not callback onLogout", "mLogoutListeners is null", "app will not receive logout result callback", "check registerLogoutListener has been called and param is not null");
                return;
            }
            length = wrapper.logoutListeners.size();
            listeners = new SFLogoutListener[length];
            // Iterating over the snapshot lets listeners register or unregister during the
            // callbacks without touching this loop. Because the source is a HashSet, listeners are
            // called in no fixed order.
            wrapper.logoutListeners.toArray(listeners);
        }
        for (int i = 0; i < length; i++) {
            SFLogoutListener listener = listeners[i];
            SFLogN.info("SFMobileSecuritySDK", "callback onLogout, listener: " + listener);
            if (wrapper.isMainThread()) {
                listener.onLogout(type, message);
            } else {
                wrapper.mainHandler.post(new LogoutTask(this, listener, type, message));
            }
        }
    }
}
