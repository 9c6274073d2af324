/*
 * Checks the server for a newer app version and, when an update is due, opens UpdateDialog. run is
 * meant for a worker thread. It starts an Update thread, waits for it, and compares the installed
 * version code with the values Update left in DownloadKey. It then posts the outcome to
 * Up_handler, which shows the dialog on the handler's thread for the two update outcomes.
 */
package com.garsadex.ssl.miniconnect.module;

import com.garsadex.ssl.miniconnect.config.ServerConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.UpdateDialog;
import com.garsadex.ssl.miniconnect.config.DownloadKey;
import com.garsadex.ssl.miniconnect.config.UpdateKey;
import com.garsadex.ssl.miniconnect.utils.GetAppInfo;

import java.lang.ref.WeakReference;

public class HandleUpdateResult implements Runnable {

    /**
     * These codes are sent in Message.arg1; only FORCE_UPDATE_MESSAGE and UPDATE_MESSAGE lead to
     * any action.
     */
    private static final int ERROR_MESSAGE = 1;
    private static final int NOT_UPDATE_MESSAGE = 2;
    private static final int FORCE_UPDATE_MESSAGE = 3;
    private static final int UPDATE_MESSAGE = 4;

    private static final String TAG = "HandleUpdateResult";

    public static final int REQUEST_CODE = 100;

    private Up_handler up_handler;
    private Update update;
    private int versionCode = 0;

    public HandleUpdateResult(Context context) {
        // The handler binds to the looper of the constructing thread, so the constructor must run
        // on a thread with a looper, such as the main thread.
        this.up_handler = new Up_handler(context);
        this.update = new Update(ServerConfig.url(context.getString(R.string.download_url)));
        versionCode = GetAppInfo.getAppVersionCode(context);
    }

    private static class Up_handler extends Handler {

        /**
         * Weak, so a pending message does not keep the context alive; if the context has been
         * collected, the message is dropped.
         */
        WeakReference<Context> mActivityReference;

        public Up_handler(Context context) {
            mActivityReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final Context mContext = mActivityReference.get();
            if (mContext == null) {
                return;
            }
            switch (msg.arg1) {
                case FORCE_UPDATE_MESSAGE:
                    // The level is stored in a shared static before the dialog starts.
                    UpdateKey.Updatelevel = FORCE_UPDATE_MESSAGE;
                    HandleUpdateResult.showNoticeDialog(mContext);
                    break;
                case UPDATE_MESSAGE:
                    UpdateKey.Updatelevel = UPDATE_MESSAGE;
                    HandleUpdateResult.showNoticeDialog(mContext);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void run() {
        if (update == null) {
            return;
        }

        // A Thread can be started only once, so each instance supports one run call; a second
        // start throws IllegalThreadStateException.
        update.start();
        Message messageUpdate = new Message();
        try {
            // join makes what Update wrote to DownloadKey visible to the reads below; if
            // interrupted, the checks proceed with whatever values are present.
            update.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A newVersionCode of 0 is taken to mean that no configuration arrived.
        if (DownloadKey.newVersionCode == 0) {
            Log.i(TAG, "acquire configuration failed");
            messageUpdate.arg1 = ERROR_MESSAGE;
            up_handler.sendMessage(messageUpdate);
            return;
        }

        // Example: installed 5, newVersionCode 8 and minVersionCode 6 give a forced update; with
        // minVersionCode 4 it is a normal update; installed 8 means no update.
        if (versionCode >= DownloadKey.newVersionCode) {
            Log.i(TAG, "app version is newest");
            messageUpdate.arg1 = NOT_UPDATE_MESSAGE;
            up_handler.sendMessage(messageUpdate);
            return;
        }

        if (versionCode < DownloadKey.minVersionCode) {
            Log.i(TAG, "force update application");
            messageUpdate.arg1 = FORCE_UPDATE_MESSAGE;
            up_handler.sendMessage(messageUpdate);
            return;
        }

        Log.i(TAG, "should update application");
        messageUpdate.arg1 = UPDATE_MESSAGE;
        up_handler.sendMessage(messageUpdate);
    }

    /**
     * notify user to update app
     *
     * @param mContext activity context
     */
    public static void showNoticeDialog(Context mContext) {
        // The context must be an Activity, since it is cast for startActivityForResult with
        // REQUEST_CODE.
        Intent intent = new Intent();
        intent.setClass(mContext, UpdateDialog.class);
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE);
    }
}
