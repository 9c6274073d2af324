/*
 * Before getIntentSender proceeds, rewrites the data URI prefix of the first intent in the sixth
 * argument through ContentProviderProxy.modifyIntentUri. The intent is changed in place, so the
 * original call carries the new URI.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_c;

import android.content.Intent;

import java.lang.reflect.Method;

class GetIntentSenderHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    final ContentProviderProxy mProxy;

    GetIntentSenderHook(ContentProviderProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public String getMethodName() {
        return "getIntentSender";
    }

    @Override
    public boolean isEnabled() {
        return mProxy.mFileConfig.isMethodEnable(getMethodName());
    }

    @Override
    public Object onCall(Object o, Method method, Object... args) {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "hookGetIntentSender called");
        // With fewer than six arguments, or a null intent array, the call goes through unchanged
        // after an error log.
        if (args.length < 6 || args[5] == null) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "hookGetIntentSender do nothing",
                    "getIntentSender intent[] of args[5] is null");
            return super.onCall(o, method, args);
        }

        Intent[] intentArray = (Intent[]) (args[5]);
        if (intentArray.length <= 0) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "hookGetIntentSender do nothing",
                    "getIntentSender intent[] is empty");
            return super.onCall(o, method, args);
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug(TAG, "hookGetIntentSender " + intentArray[0]);
        // Only the first intent is rewritten. Any later intents in the array are passed on as they
        // are.
        Intent intent = intentArray[0];

        mProxy.modifyIntentUri(intent);
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "Final Intent:" + intent);
        return super.onCall(o, method, args);
    }

    private static final String TAG = "ContentProviderProxy";
}
