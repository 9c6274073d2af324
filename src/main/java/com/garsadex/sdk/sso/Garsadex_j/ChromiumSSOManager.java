/*
 * Stand-in for SSO's manager of an app-embedded Chromium engine (README, "Stand-ins"). This
 * program carries no Chromium of its own, so SSOMonitor never takes the Chromium mode
 * (Garsadex_o.ChromiumUtils); the manager only has to answer its calls: no page, no performer, no
 * capture taken.
 */
package com.garsadex.sdk.sso.Garsadex_j;

import android.app.Activity;
import android.os.Handler;

import com.garsadex.sdk.sso.SSOMonitor;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;

public class ChromiumSSOManager {
    private static final ChromiumSSOManager INSTANCE = new ChromiumSSOManager();

    public static ChromiumSSOManager getInstance() {
        return INSTANCE;
    }

    public void start(Handler handler, SSOMonitor monitor) {
        SFLogN.warn2("SSOChromium", "Chromium SSO not started", "the app carries no Chromium engine");
    }

    public void onActivityStarted(Activity activity) {
    }

    public com.garsadex.sdk.sso.ControlPerformer getControlPerformer() {
        return null;
    }

    /**
     * The URL of the activity's page.
     */
    public String getPageUrl(Activity activity) {
        return null;
    }

    public void setSsoState(int runMode, ArrayList<com.garsadex.sdk.sso.Garsadex_m.SSOItem> ssoInfo) {
    }

    /**
     * Whether a capture of the activity's pages was started; its result would come to callback.
     */
    public boolean startCapture(Activity activity, com.garsadex.sdk.sso.ViewHierarchy hierarchy, Handler handler, WebCaptureListener callback) {
        return false;
    }
}
