/*
 * Downloads the app's own update APK with the system DownloadManager and installs it once it
 * passes verification. The constructor registers a receiver for download-complete broadcasts.
 * downloadAPK then falls back to a browser, reuses a running download, installs a finished file,
 * or enqueues a new one through startDownload. The download id lives in a static field shared by
 * all instances and is also saved through SpUtils, so a later downloadAPK can inspect the previous
 * attempt. When the broadcast arrives, checkStatus looks up that id and installs the file only if
 * checkApk confirms the same package, the same signatures and a higher version code.
 */
package com.garsadex.ssl.miniconnect.module;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.GetAppInfo;
import com.garsadex.ssl.miniconnect.utils.InstallApk;
import com.garsadex.ssl.miniconnect.utils.SpUtils;

import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownLoadUtil {

    /**
     * Must stay usable for the receiver's lifetime, since checkStatus and the receiver's
     * unregister call both go through it.
     */
    Context mContext;
    /**
     * Static, so every instance and stopDownload share the manager obtained by the last
     * constructor call.
     */
    private static DownloadManager mDownloadManager;
    // save global variables of download id
    private static long mDownloadId;

    /**
     * Returned by getDownloadStatus when no row matches the id; it lies outside DownloadManager's
     * status values, so the switch in downloadAPK can tell it apart.
     */
    private static final int STATUS_UN_FIND = -1;
    /**
     * PRE_DOWNLOAD and DOWNLOAD_SUCCESS tell checkApk who called it; only DOWNLOAD_SUCCESS shows
     * the already-newest toast.
     */
    private static final int PRE_DOWNLOAD = 0;
    private static final int DOWNLOAD_SUCCESS = 1;

    private static final String TAG = "DownLoadUtil";

    private static final String KEY_DOWNLOAD_ID = "downloadId";

    /**
     * Handles the first ACTION_DOWNLOAD_COMPLETE broadcast after registration, then unregisters
     * itself, so this instance does not see later completions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
            // the download has ended, and the receiver with it
            mContext.unregisterReceiver(this);
        }
    };

    /**
     * Registration happens here, before downloadAPK, so the receiver is already active when the
     * first download finishes.
     */
    public DownLoadUtil(Context context) {
        this.mContext = context;
        // set broadcast receiver for Android Manager
        mContext.registerReceiver(mReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // create DownloadManager object
        mDownloadManager = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
    }

    public void downloadAPK(String url) {
        String mPakageName = "com.android.providers.downloads";
        PackageManager pm = mContext.getPackageManager();
        // DownloadManager depends on the system downloads provider, so any of the three disabled
        // states below sends the user to a browser instead.
        int enabledSetting = pm.getApplicationEnabledSetting(mPakageName);

        //check if DownloadManger is disabled
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            //open the url in a browser if DownloadManager disabled
            mContext.unregisterReceiver(mReceiver);
            // The receiver is unregistered first because no DownloadManager broadcast will come
            // for a browser download.
            webDwonload(url);
            return;
        }

        // download file with download id
        long downloadId = SpUtils.getInstance(mContext).getLong(KEY_DOWNLOAD_ID, -1L);
        Log.i(TAG, "local download id is " + downloadId);

        // -1 means no id was ever saved and leads straight to a new download. Example: a saved id
        // 42 whose row is STATUS_RUNNING is adopted into mDownloadId; a saved id whose row was
        // deleted maps to STATUS_UN_FIND and starts over.
        if (downloadId != -1) {
            // check download status
            int status = getDownloadStatus(downloadId);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    // remove unfinished file and download again
                    Log.i(TAG, "downloadId" + "=" + downloadId + " ,status = STATUS_PAUSED");
                    // Removing the old entry also deletes its partial file before a new entry is
                    // enqueued under the same destination name.
                    mDownloadManager.remove(downloadId);
                    // Start download
                    startDownload(url);
                    break;
                case DownloadManager.STATUS_PENDING:
                    // remove unfinished file and download again
                    Log.i(TAG, "downloadId" + "=" + downloadId + " ,status = STATUS_PENDING");
                    mDownloadManager.remove(downloadId);
                    startDownload(url);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    // file is downloading, do nothing
                    Log.i(TAG, "downloadId" + "=" + downloadId + " ,status = STATUS_RUNNING");
                    // No new request is made; adopting the id lets checkStatus query this download
                    // when the completion broadcast arrives.
                    mDownloadId = downloadId;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // checking installation package
                    Log.i(TAG, "downloadId" + "=" + downloadId + ", status = STATUS_SUCCESSFUL");
                    // This is the same path that startDownload writes to, so the finished file can
                    // be checked without downloading it again.
                    File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath() + "/miniConnect.apk");
                    // PRE_DOWNLOAD keeps checkApk silent; an APK that fails the check is deleted
                    // with its entry and fetched again.
                    if (checkApk(mContext, file.getPath(), PRE_DOWNLOAD)) {
                        // install
                        mContext.unregisterReceiver(mReceiver);
                        // The receiver is unregistered because no further broadcast is expected
                        // for a download that has already finished.
                        InstallApk.startInstall(mContext, file);
                    } else {
                        mDownloadManager.remove(downloadId);
                        // Start download
                        startDownload(url);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    // remove unfinished file and download again
                    Log.i(TAG, "download failed " + downloadId);
                    mDownloadManager.remove(downloadId);
                    // Start download
                    startDownload(url);
                    break;
                // There is nothing to remove, since the manager no longer knows this id.
                case STATUS_UN_FIND:
                    // file was no longer exists
                    Log.i(TAG, "downloadId" + "=" + downloadId + " ,status = STATUS_UN_FIND");
                    startDownload(url);
                    break;
                // Any other status is only logged; no download is started.
                default:
                    Log.i(TAG, "downloadId" + "=" + downloadId + " ,status = " + status);
                    break;
            }
        } else {
            // start downloading
            startDownload(url);
        }
    }

    /**
     * get download status
     *
     * @param downloadId
     * @return status
     */
    public int getDownloadStatus(long downloadId) {
        // Stays STATUS_UN_FIND when the query yields a null cursor or no row.
        int status = STATUS_UN_FIND;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the status column is absent; the finally
                    // block still closes the cursor.
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * start downloading file
     *
     * @param url url of apk
     */
    private void startDownload(String url) {
        Log.i(TAG, "startDownload url:" + url);
        Request request = new Request(Uri.parse(url));
        //set allowed Network type
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        // Mobile and Wi-Fi networks are allowed, but never while roaming.
        request.setAllowedOverRoaming(false);

        // set notification style
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // set tile and description of notification bar
        request.setTitle(GetAppInfo.getAppName(mContext));
        // The notification stays visible while the download runs and is titled with the app's
        // name.
        request.setDescription(mContext.getString(R.string.update_hint));

        // make download file showing in Download application
        request.setVisibleInDownloadsUi(true);

        // set destination of download APK
        request.setDestinationInExternalFilesDir(mContext,
                Environment.DIRECTORY_DOWNLOADS, "miniConnect.apk");
        // start downloading
        mDownloadId = mDownloadManager.enqueue(request);
        // mDownloadId now points at the new entry, which checkStatus and stopDownload rely on;
        // persisting it lets the next downloadAPK find the entry.
        Log.i(TAG, "startDownload downloadId:" + mDownloadId);
        // save download ID
        SpUtils.getInstance(mContext).putLong(KEY_DOWNLOAD_ID, mDownloadId);
    }

    /**
     * Hands the URL to any app that can view it; FLAG_ACTIVITY_NEW_TASK is required when mContext
     * is not an Activity.
     */
    private void webDwonload(String webUrl) {
        Uri uri = Uri.parse(webUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * show prompt diaog
     *
     * @param pakageName
     */
    private void showDialog(final String pakageName) {
        // Asks the user to open the settings page of the given package; the cancel button only
        // dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.dialog_title))
                .setMessage(mContext.getString(R.string.dialog_message))
                .setPositiveButton(mContext.getString(R.string.str_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // navigate to application settings page
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package: scheme URI selects which app's details page opens.
                                intent.setData(Uri.parse("package:" + pakageName));
                                mContext.startActivity(intent);

                            } catch (ActivityNotFoundException e) {
                                // navigate to applications list if page activity is exception
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                mContext.startActivity(intent);
                            }
                        }
                    })
                .setNegativeButton(mContext.getString(R.string.str_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        // set diaolog type
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The window type is set before show; this system alert type needs the platform's overlay
        // permission.
        dialog.show();
    }

    /**
     * check status of download
     */
    final void checkStatus() {
        // Queries the static mDownloadId, which holds the latest id started or adopted, not
        // necessarily the one the broadcast announced.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mDownloadId);
        Cursor c = mDownloadManager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Log.i(TAG, "download status:" + status);
            switch (status) {
                // A paused, pending or running download needs no action here.
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //download apk succeful, check and install apk
                    Log.i(TAG, "download successful");
                    Common.showToast(mContext, mContext.getString(R.string.download_end));
                    File file = new File(mContext
                            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + "/miniConnect.apk");
                    // DOWNLOAD_SUCCESS lets checkApk show the already-newest toast; an APK that
                    // fails the check is left in place and not installed.
                    if (checkApk(mContext, file.getPath(), DOWNLOAD_SUCCESS)) {
                        InstallApk.startInstall(mContext, file);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.i(TAG, "download failed");
                    // The saved id then maps to STATUS_UN_FIND in the next downloadAPK, which
                    // starts a new download. This case falls through to default, which does
                    // nothing more.
                    mDownloadManager.remove(mDownloadId);
                    Common.showToast(mContext, mContext.getString(R.string.download_fail));
                default:
                    break;
            }
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }
    }

    /**
     * check APK package name and version code
     *
     * @param context
     * @param path
     * @return true: success; false: fail
     */
    private boolean checkApk(Context context, String path, int checkFrom) {
        // check apk version
        PackageInfo downPakInfo = GetAppInfo.getAPKPackageInfo(context, path);
        // A file that is missing or cannot be parsed as an APK gives null and fails the check.
        if (downPakInfo == null) {
            return false;
        }

        // check package name
        String downPakageName = downPakInfo.packageName;
        String nowPakageName = GetAppInfo.getAppPackageName(context);
        Log.i(TAG,
                String.format("checkApk:package names.\nthis package:%s \ndown package:%s",
                        nowPakageName, downPakageName));

        // checking package name and verion code
        if (TextUtils.equals(downPakageName, nowPakageName)) {
            // Signatures are checked before the version, so a differently signed APK is rejected
            // whatever its version code.
            if (!hasSameSignatures(context, path, nowPakageName)) {
                Log.i(TAG, "checkApk:signatures do not match, install falied");
                return false;
            }
            // Only a strictly higher version passes: installed 12 with downloaded 12 fails, while
            // downloaded 13 passes.
            if (downPakInfo.versionCode > GetAppInfo.getAppVersionCode(context)) {
                return true;
            }
            if (checkFrom == DOWNLOAD_SUCCESS) {
                Common.showToast(mContext, mContext.getString(R.string.app_is_newest));
            }
            Log.i(TAG, "apkVersion:" + downPakInfo.versionCode);
            Log.i(TAG, "checkApk:versionCode is not larger than now, install falied");
        }
        // Reached when the package names differ or the version is not higher.
        return false;
    }

    /**
     * Compares the signer sets of the APK file and the installed package, so order and duplicates
     * do not matter. Missing or empty signatures on either side, or a package that is not
     * installed, give false.
     */
    private static boolean hasSameSignatures(Context context, String path, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // stop downloading
    public static void stopDownload() {
        // mDownloadId stays 0 until startDownload or the running case sets it, so nothing is
        // removed before then; the id saved in SpUtils is left as is.
        if (mDownloadManager != null && mDownloadId > 0) {
            mDownloadManager.remove(mDownloadId);
        }
    }
}
