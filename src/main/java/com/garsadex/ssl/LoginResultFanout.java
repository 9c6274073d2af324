package com.garsadex.ssl;

import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GarsadexAuthManager's one listener slot, shared: it passes each login result on to one listener
 * of each kind (class), so a login screen that registers itself replaces the previous screen of
 * its kind but not HybridAuthManager. Listeners are held weakly, as the slot holds them.
 */
class LoginResultFanout implements LoginResultListener {
    private final Map<Class<?>, WeakReference<LoginResultListener>> mListeners = new LinkedHashMap<>();

    synchronized void add(LoginResultListener l) {
        mListeners.put(l.getClass(), new WeakReference<>(l));
    }

    private synchronized List<LoginResultListener> live() {
        List<LoginResultListener> list = new ArrayList<>();
        for (WeakReference<LoginResultListener> ref : mListeners.values()) {
            LoginResultListener l = ref.get();
            if (l != null) {
                list.add(l);
            }
        }
        return list;
    }

    @Override
    public void onLoginProcess(int msgType, BaseMessage info) {
        for (LoginResultListener l : live()) {
            l.onLoginProcess(msgType, info);
        }
    }

    @Override
    public void onLoginSuccess() {
        for (LoginResultListener l : live()) {
            l.onLoginSuccess();
        }
    }

    @Override
    public void onUpdateLoginProgressInfo(LoginProgress prog) {
        for (LoginResultListener l : live()) {
            l.onUpdateLoginProgressInfo(prog);
        }
    }

    @Override
    public void onLoginFailed(ErrorCode errCode, String errMsg, String expPath) {
        for (LoginResultListener l : live()) {
            l.onLoginFailed(errCode, errMsg, expPath);
        }
    }
}
