/*
 * Shows a code-entry dialog with an image when an SDP server asks for a rand-code auth step, and
 * sends the typed code on as a secondary auth request. One shared instance keeps the current
 * dialog, the resources and the SDK facade between calls, so init must run before the handlers and
 * tasks, which all use resources or garsadexSdk. Creating and refreshing the dialog is posted to
 * the main handler as Runnable tasks. Dialog callbacks come back to the manager: a typed code goes
 * to doRandSecondaryAuth, and going back reports a failure through authResultListener.
 */
package com.garsadex.sdk.Garsadex_d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.content.DialogInterface;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.R;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.SDKFacade;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFErrorCode;
import com.garsadex.sdk.base.SFSDKOptions;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.sdk.base.SFRandCodeMessage;

import java.util.HashMap;

/**
 * Singleton that shows the rand-code dialog for SDP servers and sends the entered code to
 * secondary auth. Call init before the handlers, which use resources and garsadexSdk.
 */
public class SdpRandCodeManager {
    /**
     * Assigned only by ShowRandDialogTask. The handlers and dismissDialog copy it into a local
     * before checking for null and isShowing.
     */
    com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog dialog;
    // Auth failure code on which the shown rand-code dialog is refreshed instead of dismissed
    private final int randCodeErrCode;
    /**
     * Gets onAuthFailed when the user backs out or no top activity exists. While it is null, that
     * failure is only logged.
     */
    SFAuthResultListener authResultListener = null;
    Resources resources = null;
    private SDKFacade garsadexSdk = null;

    /**
     * The JVM builds INSTANCE when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    private static final class SingletonHolder {
        private static final SdpRandCodeManager INSTANCE = new SdpRandCodeManager();

        private SingletonHolder() {
        }
    }

    public static SdpRandCodeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SdpRandCodeManager() {
        this.dialog = null;
        this.randCodeErrCode = 75500308;
    }

    /**
     * Writing "1" to the rand option here is what lets handlerAuthProgress take rand steps. If the
     * option is later set to anything else, those steps are left to the caller.
     */
    public void init(Context context) {
        this.resources = context.getResources();
        this.garsadexSdk = SDKFacade.getInstance();
        this.garsadexSdk.setSDKOptions(SFSDKOptions.OPTIONS_KEY_RAND_SDK, "1");
    }

    public void setAuthResultListener(SFAuthResultListener authResultListener) {
        this.authResultListener = authResultListener;
    }

    /**
     * Returns true only when it takes over the step, which needs all three: the type is
     * AUTH_TYPE_RAND, the server is SDP, and the option is "1". In every other case an open dialog
     * is dismissed and false is returned. For example, a non-rand step that arrives while the
     * dialog shows closes the dialog.
     */
    public boolean handlerAuthProgress(SFAuthType type, SFBaseMessage msg) {
        if (type == SFAuthType.AUTH_TYPE_RAND && this.garsadexSdk.isSDPServer() && TextUtils.equals("1", this.garsadexSdk.getSDKOptions(SFSDKOptions.OPTIONS_KEY_RAND_SDK))) {
            SFLogN.info("SdpRandCodeManager", "handlerAuthProgress sdp rand");
            postShowRandDialog(msg);
            return true;
        }
        com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            this.dialog.dismiss();
            return false;
        }
        return false;
    }

    // Gives the dialog listener access to the private doRandSecondaryAuth
    static void accessDoRandSecondaryAuth(SdpRandCodeManager manager, String randCode, SFAuthType authType) {
        manager.doRandSecondaryAuth(randCode, authType);
    }

    /**
     * The map is filled even for an empty code. A null or empty code never reaches doSecondaryAuth
     * and shows an error alert instead.
     */
    private void doRandSecondaryAuth(String randCode, SFAuthType authType) {
        SFLogN.info("SdpRandCodeManager", "doRandSecondaryAuth rand");
        HashMap<String, String> secondaryAuthParams = new HashMap<>();
        secondaryAuthParams.put("svpn_rand_code", randCode);
        if (!TextUtils.isEmpty(randCode)) {
            SFLogN.info("SdpRandCodeManager", "doRandSecondaryAuth start doSecondaryAuth");
            SFUemSDK.getInstance().doSecondaryAuth(authType, secondaryAuthParams);
            return;
        }
        showErrorMessage(this.resources.getString(R.string.rand_code_null_message));
    }

    /**
     * Needs a foreground activity. Without one it only logs, so the user sees nothing. The OK
     * button closes just this alert and leaves any rand dialog as it is.
     */
    private void showErrorMessage(String info) {
        Activity activity = Foreground.get().getTopActivity();
        if (activity == null) {
            SFLogN.error2("SdpRandCodeManager", "showErrorMessage fail", "topActivity is null");
        } else {
            new AlertDialog.Builder(activity).setTitle(this.resources.getString(R.string.info)).setMessage(info).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.ok, new ErrorDialogClickListener(this)).create().show();
        }
    }

    /**
     * Acts only while the dialog shows. A failure carrying randCodeErrCode keeps the dialog, posts
     * a refresh and returns true. Any other code dismisses the dialog and returns false so the
     * caller reports it.
     */
    public boolean handlerAuthFailed(SFBaseMessage msg) {
        com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            if (msg.mErrCode != this.randCodeErrCode) {
                SFLogN.info("SdpRandCodeManager", "handlerAuthFailed show error:" + msg.mErrStr);
                this.dialog.dismiss();
                return false;
            }
            // The refresh changes dialog UI, so it is posted to the main handler rather than run
            // on the caller's thread.
            GarsadexCore.getMainHandler().post(new RandCodeUpdateTask(this));
            return true;
        }
        return false;
    }

    public void dismissDialog() {
        com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog currentDialog = this.dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    /**
     * handlerAuthProgress returns true before the dialog exists, because the dialog is only
     * created later when the main handler runs the task.
     */
    private void postShowRandDialog(SFBaseMessage message) {
        GarsadexCore.getMainHandler().post(new ShowRandDialogTask(this, message));
    }

    /**
     * Reaches the manager and the message that opened the dialog through the task it was built
     * with.
     */
    static class RandDialogListener implements com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog.OnRandDialogListener {
        final ShowRandDialogTask task;

        RandDialogListener(ShowRandDialogTask task) {
            this.task = task;
        }

        @Override
        public void onRandCode(String randCode, SFAuthType authType) {
            SdpRandCodeManager.accessDoRandSecondaryAuth(this.task.manager, randCode, authType);
        }

        @Override
        public void onBack(int errCode, String errMsg) {
            SFLogN.info("SdpRandCodeManager", "OnRandDialogListener click onBack code:" + errCode);
            // Reuses the server info from the message that opened the dialog, and uses
            // AUTH_TYPE_RAND's int value as the auth type.
            SFBaseMessage failMessage = new SFBaseMessage(errCode, SFAuthType.AUTH_TYPE_RAND.intValue(), errMsg, this.task.message.mServerInfo);
            if (this.task.manager.authResultListener == null) {
                SFLogN.error2("SdpRandCodeManager", "OnRandDialogListener onBack failed", "mAuthResultListener is null");
            } else {
                this.task.manager.authResultListener.onAuthFailed(failMessage);
            }
        }
    }

    /**
     * The message must be an SFRandCodeMessage, because run casts it to read the image bytes.
     */
    static class ShowRandDialogTask implements Runnable {
        final SFBaseMessage message;
        final SdpRandCodeManager manager;

        ShowRandDialogTask(SdpRandCodeManager manager, SFBaseMessage msg) {
            this.manager = manager;
            this.message = msg;
        }

        @Override
        public void run() {
            Activity activity = Foreground.get().getTopActivity();
            if (activity == null) {
                SFLogN.error2("SdpRandCodeManager", "showRandDialog fail", "topActivity is null");
                // with no screen to ask on, the step ends as if the user had gone back
                new RandDialogListener(this).onBack((int) SFErrorCode.SF_ERROR_AUTH_CANCELED.value(),
                        this.manager.resources.getString(R.string.rand_code_cancel_message));
                return;
            }
            SFRandCodeMessage randCodeMsg = (SFRandCodeMessage) this.message;
            // Replaces the manager's dialog reference with a new dialog built from this message's
            // image bytes.
            this.manager.dialog = new com.garsadex.sdk.Garsadex_d.Garsadex_b.RandCodeDialog(activity, R.layout.dialog_sdk_graph_check_sdp, randCodeMsg.getImageBytes());
            this.manager.dialog.setTitle(this.manager.resources.getString(R.string.rand_code_title));
            // The back key cannot close the dialog. It ends only through its listener callbacks or
            // a dismiss call from the manager.
            this.manager.dialog.setCancelable(false);
            this.manager.dialog.setOnRandDialogListener(new RandDialogListener(this));
            this.manager.dialog.show();
        }
    }

    /**
     * Reads manager.dialog when it runs, not when it is posted.
     */
    static class RandCodeUpdateTask implements Runnable {
        final SdpRandCodeManager manager;

        RandCodeUpdateTask(SdpRandCodeManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            SFLogN.info("SdpRandCodeManager", "handlerAuthFailed randcode updateUI");
            this.manager.dialog.showCheckState(false, true);
            this.manager.dialog.refreshRandCode();
        }
    }

    /**
     * Closes only the alert whose button was clicked.
     */
    static class ErrorDialogClickListener implements DialogInterface.OnClickListener {
        final SdpRandCodeManager manager;

        ErrorDialogClickListener(SdpRandCodeManager manager) {
            this.manager = manager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
