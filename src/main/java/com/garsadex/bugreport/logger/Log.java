/*
 * Provides static logging that prefixes each message with the calling class, method and source
 * line and hands it, with a numeric level, to native code. It also captures crashes and bundles
 * log files into a zip. init must run once first; zipLogs enforces this through checkInitStatus.
 * init records the process identity, chains a CrashHandler in front of the existing default
 * handler, and builds the process and crash directories under the app's external files directory.
 * It also restores the print and write levels from SharedPreferences, prunes old crash files and
 * writes device info. Every later step reads the static paths and names that init fills in.
 */
package com.garsadex.bugreport.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.ssl.miniconnect.MiniConnectApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replacement for android.util.Log with extra features.
 */

public class Log {

    /**
     * Levels run from 2 to 7 in rising severity. updateLogLevel and updateWriteLogLevel clamp any
     * input into this range, so 0 becomes VERBOSE and 9 becomes FATAL.
     */
    public static final int VERBOSE = 2;

    public static final int DEBUG = 3;

    public static final int INFO = 4;

    public static final int WARN = 5;

    public static final int ERROR = 6;

    public static final int FATAL = 7;

    public static final String LOG_VERBOS_STR = "VERBOS";
    public static final String LOG_DEBUG_STR = "DEBUG";

    public static final String LOG_INFO_STR = "INFO";
    public static final String LOG_WARN_STR = "WARN";

    public static final String LOG_ERROR_STR = "ERROR";
    public static final String LOG_ERROR_FATAL = "FATAL";

    /**
     * These defaults match what getLogLevel and getWriteLogLevel return when nothing is stored.
     * init then overwrites both with the persisted values.
     */
    private static int mPrintLogLevel = INFO;
    private static int mWriteLogLevel = VERBOSE;
    private static final String TAG = "Log";

    /**
     * Filled once by init. Wherever the process name becomes part of a file name, ':' is replaced
     * with '-' first.
     */
    private static String mPackageName;
    private static String mProcessName;
    private static int mProcessPid = -1;

    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * The fixed-width digit pattern makes crash file names sort chronologically when compared as
     * plain strings. deleteExtraCrashLogOrDmp depends on this to find the oldest files.
     */
    private static SimpleDateFormat mDateFormatForFileName = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);

    /**
     * Both subdirectories sit under this root, which itself sits under the external files
     * directory. Every constant ends in '/' so the paths can be joined by plain concatenation.
     */
    public static final String ALLPROCESS_LOG_ROOT_DIR = "/garsadex/sdklog/";
    public static final String PROCESS_LOG_DIR = "/process/";
    public static final String CRASH_LOG_DIR = "/crash/";
    private static String mProcessLogDir = null;
    private static String mCrashLogDir = null;
    private static String mLogRootDir = null;

    /**
     * Trim limits in bytes: the logcat dump keeps its newest 262144 bytes and a crash file its
     * newest 25600 bytes.
     */
    private static final int MAX_LOGCAT_LENGTH = 256 * 1024;
    private static final int MAX_CRASH_FILE_LENGTH = 25 * 1024;

    /**
     * Per-process quotas applied at init: the newest 10 crash .log files and the newest 5 .dmp
     * files are kept.
     */
    private static final int MAX_JAVA_CRASH_FILES = 10;
    private static final int MAX_NATIVE_CRASH_FILES = 5;

    /**
     * The SharedPreferences file and keys under which the chosen print and write levels survive
     * restarts.
     */
    private static final String PREF_SHARED_LOG = "Log.Level";
    private static final String PREF_LOG_LEVEL = "Log.Last.Level";
    private static final String PREF_WRITE_LOG_LEVEL = "Log.Last.Write.Level";

    public static final String NOTIFY_LOG_LEVEL = "Log.Notify.Level";
    private static final String ACTION_UPDATE_LOG_LEVEL = "com.garsadex.logger.action.UpdateLevel";

    private static final String VPN_INFO_FILE_NAME = "vpninfo.txt";
    private static final String VPN_FLUX_FILE_NAME = "vpnflux.txt";
    private static final String DEVICE_INFO_FILE_NAME = "deviceinfo.txt";

    /**
     * Set only at the end of init, even when the setup inside init threw. A second init call
     * therefore returns at once instead of retrying.
     */
    private static boolean mIsInit = false;

    /**
     * zipFile compares these against getFileSuffix, which keeps the leading dot and is
     * case-sensitive. Files with any other suffix, or none, are left out of the zip.
     */
    private static final Set<String> sLogSuffixs= new HashSet<String>(Arrays.asList(".xlog", ".mmap3", ".log", ".dmp", ".txt"));

    /**
     * These paths are relative to the external files directory itself, not to the log root.
     * zipLogs adds each one that exists as its own top-level folder.
     */
    private final static String[] ATRUST_LOG_DIRS = {
        "/sangforlogs/",
        "/logs/",
    };

    /**
     * The default handler found during init. It stays null if there was none or if it was already
     * a CrashHandler.
     */
    private static Thread.UncaughtExceptionHandler mOriHandler = null;

    public Log() {
    }

    public static String getmProcessName() {
        return mProcessName;
    }

    /**
     * Passes the crash on so the previously installed handler still runs. Does nothing when none
     * was recorded.
     */
    private static void execOriginalCrashHandler(Thread thread, Throwable ex) {
        if (mOriHandler != null) {
            mOriHandler.uncaughtException(thread, ex);
        }
    }


    /**
     * Installed as the default handler by init. It writes a per-crash file into the crash
     * directory, then hands off to the original handler and ends the process.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The crash is logged first so it reaches the native log before flushLog runs and
            // before any file is written.
            error(TAG, mProcessName + "has crashed. \n", ex);
            // Without mounted external storage, no crash file is attempted. The crash only goes to
            // the original handler, and this branch does not call System.exit.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                execOriginalCrashHandler(thread, ex);
                return;
            }
            flushLog();

            BufferedWriter output = null;
            try {
                String filePath = mCrashLogDir;
                String processName = mProcessName.replace(':', '-');

                String date = mDateFormatForFileName.format(new Date());
                // For process "app:push" the name becomes "crash-app-push--" plus the timestamp
                // plus ".log". This matches the prefix that deleteExtraCrashLog builds, so pruning
                // counts the file.
                String fileName = "crash-" + processName.replace(':', '-') + "--" + date + ".log";
                // The first choice is a full logcat dump; the empty branch means that succeeded.
                // The fallback writes only the stack trace text.
                if (writeCrashLog(filePath, fileName)) {

                } else {
                    warn(TAG, "writeCrashLog failed.");
                    File outFile = new File(filePath + fileName);
                    if (!outFile.exists()) {
                        // If even an empty file cannot be created, the crash is still chained and
                        // the process exits with no file.
                        if (!outFile.createNewFile()) {
                            error(TAG, "file " + outFile.getAbsolutePath() + " create failed.");
                            execOriginalCrashHandler(thread, ex);
                            flushLog();
                            System.exit(-1);
                            return;
                        }

                    }
                    try {
                        output = new BufferedWriter(new FileWriter(outFile));
                        String message = getExceptionContent(ex);
                        output.write(message);
                        output.flush();
                        info(TAG, "output.write");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Trimming runs whichever path wrote the file. It can throw IOException, which
                // lands in the catch below, and that catch still chains and exits.
                cropFileSize(filePath, fileName, MAX_CRASH_FILE_LENGTH);
                // The original handler runs before the final flush and exit(-1), so the process
                // ends here if that handler returns.
                execOriginalCrashHandler(thread, ex);
                flushLog();
                System.exit(-1);
            } catch (Exception e) {
                error(TAG, "uncaughtException. ", e);
                execOriginalCrashHandler(thread, ex);
                flushLog();
                System.exit(-1);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when the path already is a directory or mkdirs creates it. Returns false when a
     * non-directory file occupies the path, mkdirs fails or an exception occurs. init ignores the
     * result.
     */
    public static boolean createDir(String dirpath) {
        info(TAG, "createdir path:" + dirpath);
        boolean success = true;
        File dirFile = new File(dirpath); //can be file or dir
        try {
            if (!dirFile.exists()) {
                // This is logged at error level even on a normal first run, when the directory
                // simply does not exist yet.
                error(TAG, "file " + dirpath + " not exist.");
                success = dirFile.mkdirs();
                if (!success) {
                    error(TAG, "mkdirs %s failed.", dirpath);
                }
            } else {
                if (!dirFile.isDirectory()) {
                    error(TAG, "file already exist.but not directory.");
                    success = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    public static void init(Context context) {
        // A repeated call is a no-op, so the handler chain and directories are set up once per
        // process.
        if (mIsInit) {
            return;
        }
        mProcessPid = android.os.Process.myPid();
        mProcessName = getProcessName(context);
        mPackageName = context.getPackageName();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check avoids chaining a CrashHandler to another CrashHandler. When there
        // is no default handler at all, no CrashHandler is installed.
        if (handler != null && !(handler instanceof CrashHandler)) {
            mOriHandler = handler;
            info(TAG, "handler:" + handler + " " + handler.getClass().getName());
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        // All setup shares one try block. If any step throws, for example on a null external files
        // directory, the remaining steps are skipped and init is still marked done.
        try {
            String processName = mProcessName.replace(':', '-');
            String rootPath = context.getExternalFilesDir(null).getAbsolutePath();
            mLogRootDir = rootPath + ALLPROCESS_LOG_ROOT_DIR;
            mProcessLogDir = mLogRootDir + PROCESS_LOG_DIR;
            mCrashLogDir = mLogRootDir + CRASH_LOG_DIR;
            // For process "app:remote" this gives ".../process/app-remote.log". The later ':' to
            // '_' replace acts on the whole path and catches any colon left elsewhere in it.
            String filepath2 = mProcessLogDir + processName + ".log";
            String filepath3 = rootPath + ALLPROCESS_LOG_ROOT_DIR + VPN_INFO_FILE_NAME;
            String filepath4 = rootPath + ALLPROCESS_LOG_ROOT_DIR + VPN_FLUX_FILE_NAME;

            createDir(mProcessLogDir);
            createDir(mCrashLogDir);
            filepath2 = filepath2.replace(':', '_');
            // Stored levels are read before the native log file is opened, then pushed to the
            // native side once the files exist.
            mPrintLogLevel = getLogLevel(context);
            mWriteLogLevel = getWriteLogLevel(context);
            initLogFile(filepath2, 0);
            initVpnFluxFile(filepath4, mPackageName);
            initVpnInfoFile(filepath3);
            setLogLevel(mPrintLogLevel);
            setWriteFileLevel(mWriteLogLevel);


            // Pruning runs at every start, so the quotas apply to crashes left by earlier runs.
            deleteExtraCrashLog();
            deleteExtraCrashDmp();
            saveDeviceInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        info(TAG, "log init finish");
        mIsInit = true;
    }

    public static String getLogRootDir() {
        return mLogRootDir;
    }

    /**
     * Writes getDeviceInfo text only when the file is absent, so an existing file is never
     * refreshed. Write errors are printed and the stream is always closed.
     */
    private static void saveDeviceInfo() {
        File deviceInfoFile = new File(mProcessLogDir + DEVICE_INFO_FILE_NAME);
        if (!deviceInfoFile.exists()) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(deviceInfoFile);
                os.write(getDeviceInfo().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeOutputStream(os);
            }
        }
    }

    private native static boolean initVpnFluxFile(String filepath, String packageName);

    private native static boolean initVpnInfoFile(String filepath);

    private native static void nWriteVpnInfo(String key, String value);

    /**
     * Delegates straight to the native writer; nothing here checks whether init ran.
     */
    public static void saveVpnInfo(String key, String value) {
        nWriteVpnInfo(key, value);
    }

    /**
     * Throws IllegalStateException before init has finished. zipLogs relies on it because it needs
     * the directory fields.
     */
    private static void checkInitStatus() {
        if (!mIsInit) {
            throw new IllegalStateException("The Log must be init first.");
        }
    }

    private native static boolean initLogFile(String filepath, int bufferSize);


    private static void closeOutputStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * finish() writes the zip's central directory before close. Without it the archive would not
     * be readable.
     */
    private static void closeZipStream(ZipOutputStream stream) {
        if (stream != null) {
            try {
                stream.finish();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites targetFile, since append is false. The call throws if init has not run, and
     * returns silently with no file when external storage is not mounted.
     */
    public static void zipLogs(final File targetFile) {
        checkInitStatus();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        String filePath = mProcessLogDir;
        FileOutputStream fos = null;
        ZipOutputStream zipOutputStream = null;
        try {
            // Locking on the class serializes concurrent zip requests, which all rewrite the same
            // logcat.log in the process directory.
            synchronized (Log.class) {
                fos = new FileOutputStream(targetFile, false);
                zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos));
                flushLog();
                //筛选要打包的文件
                String rootDir = MiniConnectApplication.getContext().getExternalFilesDir(null).getAbsolutePath();
                // Entries are the crash directory, the process directory and each extra directory.
                // Each directory is zipped with its own name as the top-level folder, because the
                // starting path is empty.
                List<String> entries = new ArrayList<String>(4);
                entries.add(mCrashLogDir);
                entries.add(mProcessLogDir);
                if (null!= ATRUST_LOG_DIRS) {
                    for (String dir : ATRUST_LOG_DIRS) {
                        entries.add(rootDir + dir);
                    }
                }
                for (String dir : entries) {
                    File file = new File(dir);
                    if (file.exists()) {
                        zipFile(zipOutputStream, file, "");
                    }
                }

                // writeLogcat deletes any previous dump first. The new dump is trimmed to its
                // newest 262144 bytes and added at the zip root as "logcat.log".
                String logcatPath = filePath + "/logcat.log";
                if (writeLogcat(logcatPath)) {
                    cropFileSize(filePath, "logcat.log", MAX_LOGCAT_LENGTH);
                    File logcatFile = new File(logcatPath);
                    zipFile(zipOutputStream, logcatFile, "");
                }

                // deviceinfo
                String deviceInfo = getDeviceInfo();
                // Device info and version text are written from memory as entries, so no file is
                // needed. getBytes uses the platform default charset.
                zipOutputStream.putNextEntry(new ZipEntry("DeviceInfo.log"));
                zipOutputStream.write(deviceInfo.getBytes());
                zipOutputStream.flush();
                zipOutputStream.closeEntry();


                // app version info
                String appVersionInfo = getAppVersionInfo();
                zipOutputStream.putNextEntry(new ZipEntry("appversion.log"));
                zipOutputStream.write(appVersionInfo.getBytes());
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            }
        } catch (IOException e) {
            error(TAG, "Unable to get device info.", e);
        } finally {
            closeZipStream(zipOutputStream);
            closeOutputStream(fos);
        }
    }

    private static void copyContentFile2File(String filePath, File contentFile, int readBytes) {
        try {
            RandomAccessFile raf = new RandomAccessFile(contentFile.getAbsolutePath(), "r");
            long relaseSeekBytes = raf.length() - readBytes;
            raf.seek(relaseSeekBytes >= 0 ? relaseSeekBytes : 0);
            byte[] buf = new byte[1024];
            FileOutputStream fos = new FileOutputStream(filePath, true);
            String newLine = "\r\n";
            fos.write((newLine + contentFile.getName() + newLine).getBytes());
            int countRead = 0;
            while ((countRead = raf.read(buf)) != -1) {
                fos.write(buf, 0, countRead);
            }
            fos.flush();
            fos.close();
            raf.close();
        } catch (Exception ex) {
            error(TAG, "readUpdateContentFromFile failed. ", ex);
        }
    }


    /**
     * Lists the crash directory through an "ls" subprocess and keeps names with both the prefix
     * and suffix. It sorts them ascending and runs "rm" on the oldest until only `number` remain.
     * The rm processes are not waited for.
     */
    private static void deleteExtraCrashLogOrDmp(String prefix, String suffix, int number) {
        if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(suffix)) {
            error(TAG, "args is null.");
            return;
        }
        File file = new File(mCrashLogDir);
        if (!file.isDirectory()) {
            return;
        }
        // exitCode stays -1 if starting or reading the subprocess threw, so the method returns
        // below without deleting anything.
        int exitCode = -1;
        StringBuilder filenames = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "ls", mCrashLogDir });
            filenames = new StringBuilder();
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buf = new char[1024];
            int countRead = 0;
            try {
                while ((countRead = input.read(buf)) != -1) {
                    filenames.append(buf, 0, countRead);
                }
            } finally {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            process.waitFor();
            exitCode = process.exitValue();
        } catch (Exception ex) {
            error(TAG, "get " + suffix + " list failed.", ex);
        }
        if (0 != exitCode) {
            error(TAG, "ls exec failed.exitcode:" + exitCode);
            return;
        }
        String[] filenamesArray = filenames.toString().split("\n");
        if (filenamesArray.length < 1) {
            info(TAG, "filenames is empty.");
            return;
        }

        List<String> filenameList = new ArrayList<String>();
        String fname = "";
        for (int i1 = 0; i1 < filenamesArray.length; i1++) {
            fname = filenamesArray[i1].toString();
            // The prefix ends in "--", so process "app" (prefix "crash-app--") does not match
            // files of "app:remote" ("crash-app-remote--..."). Each process keeps its own quota.
            if (fname.startsWith(prefix) && fname.endsWith(suffix)) {
                filenameList.add(filenamesArray[i1]);
            }
        }
        info(TAG, suffix + " file list size:" + filenameList.size());
        // Example: 13 matching .log files with a quota of 10 gives needRelaseCount 3. The three
        // lexically smallest, which are the oldest timestamps, are removed.
        if (filenameList.size() > number) {
            Collections.sort(filenameList, new Comparator<String>() {
                @Override
                public int compare(String first, String second) {
                    return first.compareTo(second);
                }
            });
            int needRelaseCount = filenameList.size() - number;
            info(TAG, "clear " + needRelaseCount + " " + suffix + " file.");
            for (int i = 0; i < needRelaseCount; i++) {
                try {
                    Runtime.getRuntime().exec(new String[] { "rm", mCrashLogDir + filenameList.get(i) });
                } catch (IOException e) {
                    error(TAG, "delete " + suffix + " file failed.", e);
                }
            }
        }
    }

    /**
     * Crash logs and native dumps share the same name prefix but have separate suffixes and
     * quotas.
     */
    private static void deleteExtraCrashLog() {
        String escapePid = mProcessName.replace(':', '-');
        deleteExtraCrashLogOrDmp("crash-" + escapePid + "--", ".log", MAX_JAVA_CRASH_FILES);
    }

    private static void deleteExtraCrashDmp() {
        String escapePid = mProcessName.replace(':', '-');
        deleteExtraCrashLogOrDmp("crash-" + escapePid + "--", ".dmp", MAX_NATIVE_CRASH_FILES);
    }

    /**
     * A crash file is a full logcat dump written under the given name. Its success is decided by
     * writeLogcat.
     */
    private static boolean writeCrashLog(String logPath, String fileName) {
        return writeLogcat(logPath + "/" + fileName);
    }


    /**
     * Keeps only the last `size` bytes. The file is renamed to a tmp_ file, recreated empty,
     * filled from the tail of the tmp copy, and the tmp copy is deleted in finally. A missing file
     * has length 0 and returns at once.
     */
    private static void cropFileSize(String path, String fileName, int size) throws IOException {
        String filepath = path + "/" + fileName;
        File file = new File(filepath);
        long fLength = file.length();
        if(fLength <= size){
            return;
        }
        String filepath2 = path + "/tmp_" + System.currentTimeMillis();
        File file2 = new File(filepath2);
        file.renameTo(file2);

        File outFile = new File(filepath);
        if(!outFile.exists()){
            outFile.createNewFile();
        }
        RandomAccessFile raf = new RandomAccessFile(filepath2, "r");
        FileOutputStream fos = null;
        try {
            // Example: a 300000-byte file with size 262144 seeks to 37856 and copies the remaining
            // 262144 bytes. The cut can fall mid-line.
            long relaseSeekBytes = raf.length() - size;
            raf.seek(relaseSeekBytes >= 0 ? relaseSeekBytes : 0);
            byte[] buf = new byte[1024];
            fos = new FileOutputStream(outFile);
            int countRead = 0;
            while((countRead = raf.read(buf)) != -1){
                fos.write(buf, 0, countRead);
            }
            fos.flush();
        } finally {
            closeOutputStream(fos);
            raf.close();

            if (file2.exists()) {
                file2.delete();
            }
        }
    }

    @SuppressWarnings("unused")
    private static long getFileSize(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream stream;
        if (!file.exists()) {
            return 0;
        }
        stream = new FileInputStream(file);
        long size = stream.available();
        stream.close();
        return size;
    }

    /**
     * Builds multi-line plain text. SUPPORTED_ABIS is added only from API 21, where that field
     * first exists. The first line formats with the default locale.
     */
    public static String getDeviceInfo() {
        StringBuilder info = new StringBuilder();
        String format = "Android version: %s(%s), API: %d";
        format += "\n";
        info.append(String.format(Locale.getDefault(), format, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
                Build.VERSION.SDK_INT));
        info.append(String.format("Manufacturer:    %s\n", Build.MANUFACTURER));
        info.append(String.format("Model:           %s\n", Build.MODEL));
        info.append(String.format("Product:         %s\n", Build.PRODUCT));
        info.append(String.format("ID:              %s\n", Build.ID));
        info.append(String.format("Board/CPU:       %s/%s\n", Build.BOARD, Build.CPU_ABI));
        if (Build.VERSION.SDK_INT >= 21) {
            info.append(String.format("SUPPORTED_ABIS:              %s\n", Arrays.toString(Build.SUPPORTED_ABIS)));
        }
        return info.toString();
    }

    /**
     * Returns the text from the last dot inclusive, or "" without a dot. "a.tar.gz" gives ".gz"
     * and ".log" gives ".log".
     */
    private static String getFileSuffix(@NonNull File file) {
        String fileName = file.getName();
        int pos = fileName.lastIndexOf(".");
        if (pos < 0) {
            return "";
        }
        return fileName.substring(pos);
    }

    /**
     * Recurses depth-first. Each directory adds "name/" to the entry path, so ".../crash/x.log"
     * zipped from the crash directory becomes "crash/x.log". Empty directories produce no entry.
     */
    private static void zipFile(ZipOutputStream zipOutputStream, File file, String path) {

        FileInputStream recvData = null;
        try {
            if (!file.exists()) {
                return;
            }
            if (!file.isDirectory()) {
                String suffix = getFileSuffix(file);
                if (!sLogSuffixs.contains(suffix)) {
                    info(TAG, "zipFile ignore file:" + file.getPath() + " unsupport suffix:" + suffix);
                    return;
                }
                byte[] buffer = new byte[8192];
                recvData = new FileInputStream(file);
                zipOutputStream.putNextEntry(new ZipEntry(path + file.getName()));
                int readSize = 0;
                while ((readSize = recvData.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, readSize);
                }
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            } else { // zip folder
                for (File file2 : file.listFiles()) {
                    zipFile(zipOutputStream, file2, path + file.getName() + "/");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != recvData) {
                try {
                    recvData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs "logcat -d", which dumps the current buffer and exits, in threadtime format into
     * filePath, and waits for it. Success is judged only by the file existing with non-zero length
     * afterwards.
     */
    private static boolean writeLogcat(String filePath) {
        try {
            // clear old logcat file
            File logcatFile = new File(filePath);
            if (logcatFile.exists()) {
                logcatFile.delete();
            }

            String[] arrCmd = { "logcat", "-d", "-v", "threadtime", "-f", filePath };
            Process process = Runtime.getRuntime().exec(arrCmd);
            process.waitFor();
        } catch (Exception ex) {
            error(TAG, "writeLogcat failed.", ex);
        }
        File logcatFile = new File(filePath);
        if (logcatFile.exists() && logcatFile.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The class name is cut after the last '.', so nested classes keep their "Outer$Inner" form.
     * Output looks like "[Foo:bar:42] message".
     */
    public static String logStringFormat(String comment, StackTraceElement element) {
        String fullName = element.getClassName();
        String className = fullName.substring(fullName.lastIndexOf('.') + 1);
        return String.format(Locale.CHINA, "[%s:%s:%d] %s", className, element.getMethodName(),
                element.getLineNumber(), comment);
    }

    private static String logStringFormat(String reason1, String reason2, StackTraceElement element) {
        String fullName = element.getClassName();
        String className = fullName.substring(fullName.lastIndexOf('.') + 1);
        return String.format(Locale.CHINA, "[%s:%s:%d] %s; Reason:%s", className, element.getMethodName(),
                element.getLineNumber(), reason1, reason2);
    }

    /**
     * The labels map in order: hope goes after "Will:", recommendation after "HowTo:" and solution
     * after "CausedBy:".
     */
    private static String logStringFormat(String currentOperation, String reason, String hope,
            String recommendation, String solution, StackTraceElement element) {
        String fullName = element.getClassName();
        String className = fullName.substring(fullName.lastIndexOf('.') + 1);
        return String.format(Locale.CHINA, "[%s:%s:%d] %s; Reason:%s; Will:%s; HowTo:%s; CausedBy:%s", className,
                element.getMethodName(), element.getLineNumber(),
                currentOperation, reason, hope, recommendation, solution);
    }

    public static String getCrashLogDir() {
        return mCrashLogDir;
    }

    /**
     * Matches this pid against the running app processes. Returns null when the list is null or no
     * entry matches.
     */
    public static String getProcessName(Context context) {
        int myPid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.pid == myPid) {
                return info.processName;
            }
        }
        return null;
    }

    private static native void flushLog();

    private static native void setLogLevel(int nNewLevel);

    private static native void setWriteFileLevel(int nNewLevel);

    /**
     * 更新Logcat打印的级别
     */
    public static void updateLogLevel(Context context, int nNewLevel) {
        // Example: 1 is raised to VERBOSE (2) and 10 is lowered to FATAL (7). The clamped value
        // goes to native code and is saved asynchronously through apply(); init is not required.
        mPrintLogLevel = (nNewLevel < VERBOSE) ? VERBOSE : nNewLevel;
        mPrintLogLevel = (mPrintLogLevel > FATAL) ? FATAL : mPrintLogLevel;
        setLogLevel(mPrintLogLevel);
        SharedPreferences prefs = context.getSharedPreferences(PREF_SHARED_LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_LOG_LEVEL, mPrintLogLevel);
        editor.apply();
    }

    /**
     * 更新日志文件写入的级别
     */
    public static void updateWriteLogLevel(Context context, int nNewLevel) {
        // The same clamping as updateLogLevel, but for the level written to the log file. It is
        // stored under a separate key.
        mWriteLogLevel = (nNewLevel < VERBOSE) ? VERBOSE : nNewLevel;
        mWriteLogLevel = (mWriteLogLevel > FATAL) ? FATAL : mWriteLogLevel;
        setWriteFileLevel(mWriteLogLevel);
        SharedPreferences prefs = context.getSharedPreferences(PREF_SHARED_LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_WRITE_LOG_LEVEL, mWriteLogLevel);
        editor.apply();
    }

    /**
     * 获取日志文件写入的级别
     */
    public static int getWriteLogLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_SHARED_LOG, Context.MODE_PRIVATE);
        // The contains check and the getInt default both yield VERBOSE when nothing has been
        // saved.
        if (!prefs.contains(PREF_WRITE_LOG_LEVEL)) {
            return VERBOSE;
        } else {
            return prefs.getInt(PREF_WRITE_LOG_LEVEL, VERBOSE);
        }
    }

    /**
     * 获取Logcat打印的级别
     */
    public static int getLogLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_SHARED_LOG, Context.MODE_PRIVATE);
        // Returns INFO when nothing has been saved, which matches the initial print level.
        if (!prefs.contains(PREF_LOG_LEVEL)) {
            return INFO;
        } else {
            return prefs.getInt(PREF_LOG_LEVEL, INFO);
        }
    }

    public static String getExceptionContent(Throwable ex) {
        // A null throwable yields a fixed placeholder so callers can always append the result.
        // Otherwise the full printStackTrace text, including causes, is returned.
        if (ex == null) {
            return "unknown exception";
        }
        String result = "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            pw.flush();
            result = sw.toString();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return result;
    }

    public static String getTimestamp() {
        // A new formatter is created on each call with the default locale, giving "
        // Timestamp----HH:mm:ss.SSS".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        Date curDate = new Date(System.currentTimeMillis());
        String strTime = formatter.format(curDate);
        String result = " Timestamp----" + strTime;
        return result;
    }

    /**
     * 情况                                       |  建议在哪里加日志级别
     * 下一级调用出错，内部捕获错误处理            |  下一级调用处
     * 自己内部出错，上一级知道不知道未知         |  自己捕获处 和 检查失败处
     * 参数意义错误（调用错误），导致不符合逻辑    |  基本上都是检查时才能发现 在检查处
     * 先实现了功能，后面改为小工具，以捕获处为准  |  捕获处把错误原因转为上一级看得懂的语言吧
     *
     * @param comment
     */
    @Deprecated
    public static void error(String tag, String comment) {
        Throwable ex = new Throwable();
        // Index 0 is this method, where the Throwable was made, so index 1 is the direct caller. A
        // logging wrapper around this call would therefore record the wrapper's location.
        StackTraceElement element = ex.getStackTrace()[1];
        nativeLog(ERROR, tag, logStringFormat(comment, element));
    }

    @Deprecated
    public static void error(String tag, String comment, Object... data) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // For example, ("mkdirs %s failed.", dirpath) resolves here because a String argument does
        // not fit the Throwable overload.
        nativeLog(ERROR, tag, logStringFormat(String.format(comment, data), element));
    }

    @Deprecated
    public static void error(String tag, String comment, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        // The stack trace follows the comment with no separator, so callers end the comment with a
        // space or newline.
        nativeLog(ERROR, tag, logStringFormat(comment + getExceptionContent(ex), element));
    }

    /**
     * 错误级别
     * @param tag       日志tag
     * @param currentOperation  当前操作行为 (请使用尽量精简并准确的描述，比如：把case分支中的行为写上)
     * @param reason    原因，在当前行为下，遇到了什么问题 (请使用尽量精简并准确的描述，如果是api返回错误就必须写全)
     *
     *  注意：最好都要有reason，了解问题发生的原因更容易找出问题
     *       比如：
     *        调用：NetUtil.execWebServRetXML失败，则：Reason:execWebServRetXML failed
     *        捕获下游调用的异常，则：Reason:unknown exception or network error
     *        遇到参数错误：Reason:param error: %s
     */
    public static void error2(String tag, @NonNull String currentOperation, @NonNull String reason) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // Produces "[Class:method:line] operation; Reason:reason".
        nativeLog(ERROR, tag, logStringFormat(currentOperation, reason, element));
    }

    public static void error2(String tag, @NonNull String currentOperation, @NonNull String reason, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        // The trace is appended after the bracketed text, outside the formatted message.
        nativeLog(ERROR, tag, logStringFormat(currentOperation, reason, element) + getExceptionContent(ex));
    }

    /**
     * 错误级别
     * @param tag           日志tag
     * @param currentOperation      当前操作行为 (请使用尽量精简并准确的描述，比如：把case分支中的行为写上)
     * @param reason        原因，在当前行为下，遇到了什么问题 (请使用尽量精简并准确的描述，如果是api返回错误就必须写全)
     * @param hope          希望，正常情况下会发生什么 (请使用尽量精简并准确的描述)
     * @param recommendation   建议尝试的动作 (请使用尽量精简并准确的描述，尽量写入有效建议)
     * @param solution      处理方案 (请使用尽量精简并准确的描述，尽量写入有效建议)
     */
    public static void error2(String tag, @NonNull String currentOperation, @NonNull String reason, @NonNull String hope,
                              @NonNull String recommendation, @NonNull String solution) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // All five description fields go into one formatted line at ERROR level.
        nativeLog(ERROR, tag, logStringFormat(currentOperation, reason, hope, recommendation, solution, element));
    }

    public static void error2(String tag, @NonNull String currentOperation, @NonNull String reason, @NonNull String hope,
                              @NonNull String recommendation, @NonNull String solution, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        nativeLog(ERROR, tag, logStringFormat(currentOperation, reason, hope, recommendation, solution, element) + getExceptionContent(ex));
    }

    @Deprecated
    public static void warn(String tag, String comment) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // Same caller-frame lookup as error, but sent at WARN level.
        nativeLog(WARN, tag, logStringFormat(comment, element));
    }

    @Deprecated
    public static void warn(String tag, String comment, Object... data) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        nativeLog(WARN, tag, logStringFormat(String.format(comment, data), element));
    }

    @Deprecated
    public static void warn(String tag, String comment, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        nativeLog(WARN, tag, logStringFormat(comment + getExceptionContent(ex), element));
    }

    public static void warn2(String tag, @NonNull String currentOperation, @NonNull String reason) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // The two-field "Reason:" format at WARN level.
        nativeLog(WARN, tag, logStringFormat(currentOperation, reason, element));
    }

    public static void warn2(String tag, @NonNull String currentOperation, @NonNull String reason, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        nativeLog(WARN, tag, logStringFormat(currentOperation, reason, element) + getExceptionContent(ex));
    }

    public static void info(String tag, String comment) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // The INFO variants are the ones this class uses internally, for example during init and
        // directory creation.
        nativeLog(INFO, tag, logStringFormat(comment, element));
    }

    public static void info(String tag, String comment, Object... data) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // String.format uses the default locale here, unlike logStringFormat.
        nativeLog(INFO, tag, logStringFormat(String.format(comment, data), element));
    }

    public static void info(String tag, String comment, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        nativeLog(INFO, tag, logStringFormat(comment + getExceptionContent(ex), element));
    }

    public static void debug(String tag, String comment) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        // DEBUG level sits below the default print level INFO, so these are not printed until the
        // print level is lowered.
        nativeLog(DEBUG, tag, logStringFormat(comment, element));
    }

    public static void debug(String tag, String comment, Object... data) {
        Throwable ex = new Throwable();
        StackTraceElement element = ex.getStackTrace()[1];
        nativeLog(DEBUG, tag, logStringFormat(String.format(comment, data), element));
    }

    public static void debug(String tag, String comment, Throwable ex) {
        Throwable tmp = new Throwable();
        StackTraceElement element = tmp.getStackTrace()[1];
        nativeLog(DEBUG, tag, logStringFormat(comment + getExceptionContent(ex), element));
    }

    public static String getAppVersionInfo() {
        // Returns fixed text that zipLogs packs as "appversion.log"; nothing is read from the
        // build at runtime.
        return "MiniConnect BuildConfig\n"
                + "VERSION_CODE:13\n"
                + "VERSION_NAME:V5.3.7\n"
                + "BUILD_TYPE:release\n"
                + "DEBUG:false";
    }

    /**
     * Every logging method above ends here with its level, tag and fully formatted message.
     */
    private static native void nativeLog(int level, String tag, String msg);
}
