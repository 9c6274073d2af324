/*
 * Writes a string to a file and reads a whole file back as a string, logging failures instead of
 * throwing. Both methods use the two closeQuietly overloads, so close errors are swallowed.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String LOG_MAGIC = "FileUtils";

    /**
     * 写String到文件
     */
    public static void writeStringToFile(File path, String data) {
        // Declared outside the try so the finally block can flush and close it on both the success
        // path and the failure path.
        FileWriter fw = null;
        try {
            // Null path and empty data both return after logging, without touching the disk.
            if (path == null) {
                SandboxLog.error(LOG_MAGIC, "makeStringToFile error! file is null");
                return;
            }
            if (TextUtils.isEmpty(data)) {
                SandboxLog.error(LOG_MAGIC, "makeStringToFile error! data is empty");
                return;
            }
            // Each successful call logs the full path and the data content.
            SandboxLog.error(LOG_MAGIC, "makeStringToFile...JsonPath:%s JsonData:%s",
                    path.getAbsolutePath(), data);
            // Missing parent directories are created first; the boolean results of mkdirs and
            // createNewFile are not checked. A later failure surfaces as an IOException from
            // FileWriter.
            if (!path.getParentFile().exists()) {
                path.getParentFile().mkdirs();
            }
            if (!path.exists()) {
                path.createNewFile();
            }
            // FileWriter without an append flag truncates the file, so the data replaces any
            // earlier content.
            fw = new FileWriter(path);
            fw.write(data);
        } catch (IOException e) {
            // On an IOException the method still returns normally; callers cannot tell that the
            // write failed.
            SandboxLog.debug(LOG_MAGIC, "makeStringToFile Error!,create Json file failed!", e);
        } finally {
            if (fw != null) {
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 读取文件中的String数据
     */
    public static String readFileToString(final File file) {
        // Returns null for a null file. It also returns null for any IOException, including a
        // missing file, so null does not distinguish the causes.
        if (null == file) {
            SandboxLog.debug(LOG_MAGIC, "readFileToString failed",
                    "file is null");
            return null;
        }
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream(2048);
            byte[] buffer = new byte[4096];
            int count = -1;
            // read returns -1 at end of file, which ends the loop. Each chunk of up to 4096 bytes
            // is appended in order.
            while ((count = fileInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, count);
            }
            // Bytes are decoded with the platform default charset.
            return byteArrayOutputStream.toString();
        } catch (IOException e) {
            SandboxLog.debug(LOG_MAGIC, "readFileContent failed",
                    "file path is: " + file.getAbsolutePath()
                    , e);
        } finally {
            // Both streams are closed on every path. The null checks inside closeQuietly cover a
            // failure in the FileInputStream constructor.
            closeQuietly(byteArrayOutputStream);
            closeQuietly(fileInputStream);
        }

        return null;
    }

    public static void closeQuietly(InputStream is) {
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (null != os) {
            try {
                os.close();
            } catch (IOException e) {
            }
        }
    }
}
