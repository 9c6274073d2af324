package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.app.Activity;

import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.lang.reflect.Method;

/**
 * Hands the activity to the token callback before the real callActivityOnCreate runs.
 */
class CallActivityOnCreateHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {
    final InstrumentBusinessProxy proxy;

    CallActivityOnCreateHook( InstrumentBusinessProxy proxy ){
        this.proxy = proxy;
    }

    @Override
    public String getMethodName() {
        return "callActivityOnCreate";
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the config enables the method name "callActivityOnCreate".
        return proxy.shareConfig.isMethodEnable( getMethodName() );
    }

    @Override
    public Object onCall(Object o, Method method, Object... args) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("InstrumentBusinessProxy", getMethodName() + " hooked" );
        Activity activity = (Activity) args[0];

        ShareConfig.SaveUserActivityTokenCallback callback = proxy.shareConfig.getSaveUserActivityTokenCallback();
        // Without a callback, the call passes straight through.
        if ( callback != null ) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info( "InstrumentBusinessProxy", "call onSaveUserActivityToken: " + activity );
            callback.onSaveUserActivityToken(activity);
        }

        return super.onCall(o, method, args);
    }
}
