/*
 * Lazily created singleton that runs the update-handling task on a new background thread, unless
 * the user has cancelled. The static stopDownload interrupts the last started thread and is called
 * from application shutdown.
 */
package com.garsadex.ssl.miniconnect;

import android.content.Context;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.ssl.miniconnect.module.HandleUpdateResult;

public class UpdateMiniConnect {

    private static final String TAG = "UpdateMiniConnect";
    private static UpdateMiniConnect sInst;
    private static Thread thread_update;
    /**
     * Read only when starting a download; setting it does not stop a thread that is already
     * running.
     */
    private boolean userCancel = false;

    private UpdateMiniConnect(){

    }

    public boolean isUserCancel() {
        return userCancel;
    }

    public void setUserCancel(boolean userCancel) {
        this.userCancel = userCancel;
    }

    public static UpdateMiniConnect getInstance() {
        if (sInst == null) {
            synchronized (UpdateMiniConnect.class) {
                if (sInst == null) {
                    sInst = new UpdateMiniConnect();
                }
            }
        }
        return sInst;
    }

    public void startDownload(Context context) {
        SFLogN.info(TAG, "startDownload called, userCancel: " + userCancel);
        if (!userCancel) {
            // Each call overwrites the static reference, so stopDownload reaches only the most
            // recently started thread.
            thread_update = new Thread(new HandleUpdateResult(context));
            thread_update.start();
        }
    }

    public static void stopDownload() {
        if (thread_update != null) {
            // Interrupt only signals the thread; the task stops only if it checks the interrupt
            // flag or blocks in an interruptible call.
            thread_update.interrupt();
            thread_update = null;
        }
    }
}
