/*
 * Shows at most one network-forbid toast at a time over the app's top activity. A caller passes a
 * JSON string, and showNetRuleForbidToast claims the shared isShowing gate, finds the top
 * activity's decor view and posts a ShowToastRunnable to it. That runnable parses the JSON into a
 * NetForbidInfo with Gson, builds a NetRuleToastView and gives it a DismissListener, which reopens
 * the gate when the toast goes away. Every failure path before a toast appears also resets the
 * gate, so a later request can try again.
 */
package com.garsadex.sdk.netruletoast;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.netruletoast.bean.NetForbidInfo;
import com.garsadex.sdk.netruletoast.view.NetRuleToastView;
import com.garsadex.sdk.utils.SFLogN;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetRuleToastManager {
    private final String TAG = "SdpNetRuleToastManager";
    private final String forbidAddressKey = "forbidAddress";
    /**
     * Shared gate that is true from the moment a request claims it until its toast is dismissed or
     * the attempt fails.
     */
    AtomicBoolean isShowing = new AtomicBoolean(false);

    public NetRuleToastManager() {
    }

    private static final class SingletonHolder {
        private static final NetRuleToastManager INSTANCE = new NetRuleToastManager();
    }

    public static NetRuleToastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void showNetRuleForbidToast(final String forbidInfoStr) {
        SFLogN.info(TAG, "showNetRuleForbidToast start address: " + forbidInfoStr);
        // compareAndSet lets exactly one of several concurrent callers through; requests that
        // arrive while a toast is up are dropped, not queued.
        if (!isShowing.compareAndSet(false, true)) {
            SFLogN.info(TAG, "toast is showing");
            return;
        }
        Activity topActivity = Foreground.get().getTopActivity();
        if (topActivity == null) {
            SFLogN.error2(TAG, "showNetRuleForbidToast fail", "topActivity is null");
            isShowing.set(false);
            return;
        }
        Window window = topActivity.getWindow();
        if (window == null) {
            SFLogN.error2(TAG, "showNetRuleForbidToast fail", "window is null");
            isShowing.set(false);
            return;
        }
        View myView = window.getDecorView();
        if (myView == null) {
            SFLogN.error2(TAG, "showNetRuleForbidToast fail", "decorView is null");
            isShowing.set(false);
            return;
        }
        // View.post runs the runnable on the UI thread, where the toast view has to be built; the
        // gate stays claimed until it runs.
        myView.post(new ShowToastRunnable(topActivity,forbidInfoStr));
    }

    private class ShowToastRunnable implements Runnable {
        private final Activity activity;
        private final String address;

        public ShowToastRunnable(Activity activity, String address) {
            this.activity = activity;
            this.address = address;
        }

        @Override
        public void run() {
            if (activity == null) {
                SFLogN.error2(TAG, "showNetRuleForbidToast fail", "topActivity is null or not focus");
                isShowing.set(false);
                return;
            }
            try {
                Gson gson = new Gson();
                // Gson returns null for null or empty input, which the else branch handles;
                // malformed JSON throws and lands in the catch below.
                NetForbidInfo forbidInfo = gson.fromJson(address, NetForbidInfo.class);
                if(forbidInfo != null) {
                    isShowing.set(true);
                    NetRuleToastView popupToastView = new NetRuleToastView(activity,forbidInfo);
                    popupToastView.setDismissCallback(new DismissListener(forbidInfo));
                    SFLogN.info(TAG, "showNetRuleForbidToast show: " + forbidInfo.getForbidAddress());
                    popupToastView.show();
                }else {
                    SFLogN.warn2(TAG, "showNetRuleForbidToast is fail", "showNetRuleForbidToast jsonParse is not JsonObject");
                    isShowing.set(false);
                }
            }catch (Exception e) {
                SFLogN.warn(TAG, "showNetRuleForbidToast Exception",e);
                // Nothing shows, so the gate opens again; a shown toast opens it on dismissal.
                isShowing.set(false);
            }
        }

        /**
         * Holds its NetForbidInfo only so the dismissal can be logged with the blocked address.
         */
        private class DismissListener implements NetRuleToastView.DismissCallback{

            private final NetForbidInfo forbidInfo;

            public DismissListener(final NetForbidInfo forbidInfo) {
                this.forbidInfo = forbidInfo;
            }

            @Override
            public void onDismiss() {
                SFLogN.info(TAG, "showNetRuleForbidToast dismiss: " + forbidInfo.getForbidAddress());
                isShowing.set(false);
            }
        }
    }
}
