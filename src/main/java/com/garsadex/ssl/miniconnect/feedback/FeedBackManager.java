/*
 * Packs the app's logs into a zip, shares or uploads it, and keeps one feedback string in private
 * SharedPreferences. A single instance is reached through getInstance. exportLogAndShare names the
 * zip after the current time, and exportLog creates the file under the external files directory
 * through createLogFile and hands it to Log.zipLogs. The returned path is offered to a share
 * chooser as a content or file Uri. reportFile sends a file to the gateway's report address or to
 * a default address and keeps the returned issue id. mStorePath is set by the first export and
 * reused by every later one.
 */
package com.garsadex.ssl.miniconnect.feedback;

import com.garsadex.ssl.miniconnect.config.ServerConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class FeedBackManager {
    private static final String TAG = "FeedBackManager";

    public static final String LOG_JSON_FILE_NAME = "feed.json";
    public static final String LOG_JSON_PATH = "/garsadex/log/feedJson/";
    public static final String LOG_DIR = "/garsadex/log/";
    public static final String FEED_BACK_ZIP_NAME = "androidFeedBack_%s.zip";
    public static final String LOG_IMG_SAVE_PATH = "/garsadex/log/feedImages/";
    public static final int MAX_FEED_BACK_SAVE_COUNT = 10;


    /**
     * These are codes written into result[0] by exportLog, which sets only the success code and
     * the pack-fail code.
     */
    public static final int EXPORT_LOG_PACK_SDCARD_FAIL = -1;
    public static final int EXPORT_LOG_PACK_SUCCESS = 0;
    public static final int EXPORT_LOG_PACK_FAIL = -2;
    /**
     * Request code passed to startActivityForResult for the share chooser, so the calling activity
     * can recognise the result.
     */
    public static final int SHARE_SUCCESS = 1014;
    private static final String LOG_SERVER_URL = "http://update.example/sslupdate/easyapp_report.php";
    private static final String ZIP_LOG_NAME = "%s_MiniConnect.log.zip";

    private static final String FEEDBACK_PREFERENCE_NAME = "com.feedback.data.prefs";
    private static final String FEEDBACK_DATA_KEY = "feedback_json_local_data";

    /**
     * Issue id from the last successful reportFile. It stays null until an upload succeeds and
     * keeps its previous value when a later upload fails.
     */
    private String issueNum = null;

    /**
     * The app's external files dir, set by the first exportLogAndShare or exportLog. exportLog and
     * createLogFile build paths from it.
     */
    private String mStorePath = null;

    public String getIssueNum() {
        return issueNum;
    }

    /**
     * Holder idiom: the instance is built the first time getInstance runs, and JVM class
     * initialization guarantees that only one instance is created.
     */
    private static final class SingletonHolder {
        private static final FeedBackManager INSTANCE = new FeedBackManager();
    }

    public static final FeedBackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * * 功能描述：上报日志 * 上报过程：创建http链接，上报压缩文件
     *
     * @param uploadFile 需要上传的文件
     * @return 上报成功标志
     */
    public boolean reportFile(File uploadFile) {
        // A missing file fails early, before any connection is created.
        if (!uploadFile.exists()) {
            return false;
        }
        Log.info(TAG, String.format("begin to send log:%s.", uploadFile));
        // 获取http链接
        HttpConnect conn = new HttpConnect();
        // 设置上传请求头
        conn.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
        conn.addRequestHeader("ACCEPT-CHARSET", "gzip");
        // 设置上传文件
        conn.setUploadFile(uploadFile);
        String result = null;
        try {
            //获取网关上配置的上传地址
            String bugReportUrl = SystemConfiguration.getInstance().getBugReportUrl();
            // A null or empty gateway setting falls back to the built-in report address, passed
            // through ServerConfig.url.
            if (bugReportUrl == null || bugReportUrl.equals("")) {
                bugReportUrl = ServerConfig.url(LOG_SERVER_URL);
            }
            Log.info(TAG, String.format("send log to:%s", bugReportUrl));
            result = conn.requestStringWithURL(bugReportUrl, null);
        } catch (Exception e) {
            Log.warn(TAG, "fail to send log.", e);
            return false;
        }
        if (null == result || result.equals("")) {
            Log.warn(TAG, "fail to request service.");
            return false;
        }
        // 解析服务器返回Json字符串
        int start = result.indexOf("{");
        // The JSON is cut out from the first { to the last }, so any text around it is ignored.
        // For example, with ok {"result":"success","issue_id":"42"}, start is 3 and end is the
        // string length, which leaves just the object. If there is no brace, substring throws, the
        // catch only logs the error, and issueId stays null.
        int end = result.lastIndexOf("}") + 1;
        String issueId = null;
        try {
            String resultJson = result.substring(start, end);
            JSONObject jsonObject = new JSONObject(resultJson);
            String resPonseTag = jsonObject.getString("result");
            // Only the result "success" reads issue_id. The result "error" returns false at once,
            // and any other value falls through with issueId null, which also ends in false.
            if (TextUtils.equals(resPonseTag, "success")) {
                issueId = jsonObject.getString("issue_id");
            } else if (TextUtils.equals(resPonseTag, "error")) {
                return false;
            }
        } catch (Exception e) {
            Log.error(TAG, "upload error. %s ", result, e);
        }
        Log.info(TAG, "issue_id = %s ", issueId);
        // Success needs a non-empty issue id, and only then is issueNum overwritten.
        if (null != issueId && !issueId.equals("")) {
            this.issueNum = issueId;
            return true;
        }
        return false;
    }

    /**
     * Below Android N the method builds a raw file Uri. From N onwards it uses a FileProvider Uri
     * under the authority held in the string resources, because file Uris shared with other apps
     * are rejected there. A missing file gives null.
     */
    Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        if (!file.exists()) {
            Log.error2(TAG, "get Uri from file Fail!", "file not exist");
            return null;
        }
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                (FileProvider.getUriForFile(context, context.getResources().getString(R.string.provider_file_authorities)
                        , file)) : Uri.parse("file://" + file.getAbsolutePath()));
    }

    /**
     * 导出日志并调起分享
     *
     * @param activity
     */
    public boolean exportLogAndShare(Activity activity){

        //生成日志文件名
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault());
        Calendar curCalendar = Calendar.getInstance();
        String date = formatter.format(curCalendar.getTime());
        String exportLogName = date;

        // The path is set only once, so later calls keep the first directory even when a different
        // activity is passed in.
        if (mStorePath == null) {
            mStorePath = activity.getExternalFilesDir(null).getAbsolutePath();
        }
        // A one-element array acts as an out parameter for exportLog's status code, but only the
        // returned path is checked here.
        int result[] = new int[1];
        Log.info(TAG, "exportLog");
        long lTime = System.currentTimeMillis();
        String strPath = FeedBackManager.getInstance().exportLog(exportLogName, result);
        Log.info(TAG, "exportLog cost:" + (System.currentTimeMillis() - lTime) + "ms");
        // A null path means the zip could not be created or filled. In that case the user sees a
        // toast and the method returns false.
        if (strPath != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, getUriForFile(activity, new File(strPath)));
            sendIntent.setType("application/x-zip-compressed");
            activity.startActivityForResult(Intent.createChooser(sendIntent,
                    activity.getResources().getString(R.string.share_log)), SHARE_SUCCESS);
            return true;
        }
        Toast.makeText(activity, R.string.export_log_fail, Toast.LENGTH_SHORT).show();

        return false;
    }

    /**
     * 功能描述：生成日志压缩文件
     *
     * @param date   文件以“日期”+_MiniConnect.log.zip形式命名
     * @param result 处理结果
     * @return 压缩包
     */
    public String exportLog(String date, int result[]) {
        // A date string D gives the file name D_MiniConnect.log.zip.
        String zipFileName = String.format(ZIP_LOG_NAME, date);
        // This falls back to the application context when exportLog runs before exportLogAndShare
        // has set the path.
        if (mStorePath == null) {
            mStorePath = MiniConnectApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
        }
        Log.info(TAG, "begin to export log.");
        // createLogFile returns an existing file of the same name as it is, so two exports within
        // the same second both write to the same zip.
        File zipFile = createLogFile(zipFileName);
        if (zipFile == null) {
            result[0] = EXPORT_LOG_PACK_FAIL;
            return null;
        }
        String logZipFileName = zipFile.toString();
        Log.debug(TAG, String.format("export path name:%s.", logZipFileName));
        try {
            // Any exception from writing the logs is reported through result[0], and the method
            // returns null rather than throwing.
            Log.zipLogs(zipFile);
        } catch (Exception e) {
            Log.warn(TAG, "ExportLog failed!", "Fail to export log:IOException.", e);
            result[0] = EXPORT_LOG_PACK_FAIL;
            return null;
        }
        result[0] = EXPORT_LOG_PACK_SUCCESS;
        return logZipFileName;
    }

    /**
     * 功能描述：在指定路径下创建文件
     *
     * @param fileName 文件名
     * @return File文件
     */
    private File createLogFile(String fileName) {
        File zipLogPath;
        File ret = null;
        try {
            // The directory is mStorePath plus LOG_DIR, so mStorePath must be set before this
            // method runs.
            zipLogPath = new File(mStorePath + LOG_DIR);
            if (!zipLogPath.exists()) {
                zipLogPath.mkdirs();
            }

            ret = new File(mStorePath + LOG_DIR, fileName);
            if (ret.exists()) {
                return ret;
            }

            if (ret.createNewFile()) {
                return ret;
            }
        } catch (Exception e) {
            Log.warn(TAG, "CreateLogFile failed!", "File is not exist", e);
        }
        // Returns null when creation fails or throws.
        return null;
    }

    /**
     * 将文件添加进入压缩流
     *
     * @param fileName
     *            要压缩的文件路径
     * @param zos
     *            压缩流
     * @throws java.io.IOException
     */
    public static void addToZipFile(String fileName, ZipOutputStream zos)
            throws IOException {

        File file = new File(fileName);
        FileInputStream fis = new FileInputStream(file);
        try {
            // The entry name is the path exactly as passed, with its directories included.
            ZipEntry zipEntry = new ZipEntry(fileName);
            zos.putNextEntry(zipEntry);

            int len;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop. A zero-length read just
            // writes nothing.
            while ((len = fis.read(buffer)) >= 0) {
                zos.write(buffer, 0, len);
            }

            zos.closeEntry();
        } finally {
            // The input file is closed even when writing throws. The zip stream stays open for
            // more entries and is closed by the caller.
            fis.close();
        }
    }


    /***********feedback本地序列化存储**************/
    public synchronized void refreshFeedBackData(String str) {
        putStringValue(MiniConnectApplication.getContext(), FEEDBACK_DATA_KEY, str);
    }

    public synchronized String getFeedBackLocalData() {
        // Returns the empty string when nothing has been saved.
        return getStringValue(MiniConnectApplication.getContext(), FEEDBACK_DATA_KEY, "");
    }


    //存储的字符串
    private static void putStringValue(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(FEEDBACK_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before refreshFeedBackData returns.
        editor.commit();
    }

    //读取字符串
    private static String getStringValue(Context context, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(FEEDBACK_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }
}
