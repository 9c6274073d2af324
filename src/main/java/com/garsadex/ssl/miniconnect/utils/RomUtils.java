/*
 * Detects the device's manufacturer or vendor system build, either from Build.MANUFACTURER or by
 * reading system properties through a getprop child process. getSystemProperty returns the first
 * line of output, or null when the read fails. The property-based checks and getEmuiVersion treat
 * a null or empty result as "not this build". RequestStartUpPermissionHelper calls these checks
 * one after another.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.os.Build;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {
    private static final String TAG = "RomUtils";

    public static final String OPSTR_SYSTEM_ALERT_WINDOW = "android:system_alert_window";//悬浮窗权限
    public static final String CHECK_PERMISSION = "checkOp";

    private static final String PROP_NAME = "ro.build.version.emui";
    private static final String GET_PROP = "getprop";
    private static final double EMUI4 = 4.0;
    private static final String HUAWEI = "HUAWEI";
    private static final String HONOR = "HONOR";
    private static final String VIVO = "vivo";
    private static final String MEIZU = "MEIZU";//魅族
    private static final String MEIZU_PROP_NAME = "ro.build.display.id";//魅族
    private static final String MIUI_PROP_NAME = "ro.miui.ui.version.name";//小米
    private static final String FLYME = "flyme";//魅族
    private static final String QIKU = "QiKU";//360手机
    private static final String QIKU_TITLE = "360";//360手机
    private static final String SAMSUNG = "samsung";//samsung
    private static final String OPPO = "oppo";//oppo

    public static String getEmuiVersion() {
        try {
            String emui = getSystemProperty(PROP_NAME);
            // Keeps the text after the last underscore, so "EmotionUI_9.1.0" gives "9.1.0". With
            // no underscore, lastIndexOf returns -1, the start becomes 0 and the whole value is
            // returned. A null property throws here, and the catch turns that into a null return.
            String version = emui.substring(emui.lastIndexOf("_") + 1);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }

        } catch (Exception e) {
            Log.error(TAG, "getEmuiVersion has wrong ,Exception:", e);
        }
        return null;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            // Runs "getprop <name>" as a separate process, and only the first line of its output
            // is read.
            p = Runtime.getRuntime().exec(String.format("%s %s", GET_PROP, propName));
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
        } catch (IOException ex) {
            Log.error(TAG, "Unable to read sysprop %s ,exception: %s", propName, ex.getMessage());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                    //do nothing
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    public static boolean checkIsSamsungRom() {
        // The manufacturer is lowercased because the constant is lowercase. The two checks below
        // compare case-sensitively against uppercase constants instead.
        return Build.MANUFACTURER.toLowerCase().contains(SAMSUNG);
    }

    public static boolean checkIsHuaweiRom() {
        return Build.MANUFACTURER.contains(HUAWEI);
    }

    public static boolean checkIsHonorRom() {
        return Build.MANUFACTURER.contains(HONOR);
    }

    public static boolean checkIsVivoRom() {
        return Build.MANUFACTURER.toLowerCase().contains(VIVO);
    }

    public static boolean checkIsMiuiRom() {
        // Any non-empty value of the version-name property counts as a match, and a null from a
        // failed read counts as empty.
        return !TextUtils.isEmpty(getSystemProperty(MIUI_PROP_NAME));
    }

    public static boolean checkIsMeizuRom() {
        String meizuFlyme = getSystemProperty(MEIZU_PROP_NAME);
        // The display id must contain the FLYME constant after lowercasing, so builds whose
        // display id lacks it do not match.
        if (TextUtils.isEmpty(meizuFlyme)) {
            return false;
        }
        return meizuFlyme.toLowerCase().contains(FLYME);
    }

    public static boolean checkIs360Rom() {
        // Matches when the manufacturer contains either constant, compared case-sensitively.
        return Build.MANUFACTURER.contains(QIKU) || Build.MANUFACTURER.contains(QIKU_TITLE);
    }

    public static boolean checkIsOppoRom() {
        return Build.MANUFACTURER.toLowerCase().contains(OPPO);
    }

}
