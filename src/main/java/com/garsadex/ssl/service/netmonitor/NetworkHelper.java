/*
 * Static helpers that read the active network, Wi-Fi and SIM state from the Android system
 * services, with no state besides constants, so every call asks the services again. getNetworkType
 * turns the active network into this class's own TYPE_* values, and getNetworkCheckInfo takes such
 * a value to build a text fingerprint: "ssid@gateway" for Wi-Fi, or the registered operator code
 * for mobile data. The operator display name comes from getCurrentSimOperatorType, which passes
 * the SIM operator code to parseOperatorCode to get a SimOperatorType. DNS servers are read by
 * reflection from system properties.
 */
package com.garsadex.ssl.service.netmonitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NetworkHelper {
    /**
     * getWiFiCheckInfo rejects any SSID or gateway equal to this value, because intToIp(0) formats
     * an unset gateway as this string.
     */
    protected static final String DEFAULT_ADDR = "0.0.0.0";
    private static final String TAG = "NetworkInfoHelper";
    /* 表示网络为WIFI */
    public static final int TYPE_WIFI = 1;
    /* 表示网络为手机数据(没有细分,2G/3G) */
    public static final int TYPE_MOBILE = 0;
    /* 表示没有接入网络或者网络不可用 */
    public static final int TYPE_NONE = -1;

    /**
     * 获取当前网络类型
     *
     * @param ctx
     * @return
     */
    public static int getNetworkType(Context ctx) {
        // Starts at TYPE_NONE, so a null or unavailable network, or any other platform type such
        // as ConnectivityManager.TYPE_ETHERNET, yields -1.
        int result = TYPE_NONE;
        // 根据info判空
        NetworkInfo info = getActiveNetworkInfo(ctx);
        // 如果info不为空，说明当前联网状态为可用状态
        if (info != null && info.isAvailable()) {
            // 判断活动的网络的类型再区分接入的类型
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = TYPE_MOBILE;
            }
        }
        return result;
    }

    /**
     * 获取当前具有活动的网络联接，并不表示该网络是否可用或是已建立连接
     *
     * @param context
     * @return
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The platform returns null when there is no default network, and every caller here checks
        // for that.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断网络是否是可用状态
     *
     * @param context
     * @return true: 网络可用
     * false: 网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isAvailable can be true while the link is not yet up; isNetworkConnected below uses
        // isConnected for the stricter test.
        return info != null && info.isAvailable();
    }

    /**
     * 判断网络是否有连接行为
     *
     * @param context
     * @return true: 网络可用并正在连接
     * false: 网络无连接行为
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks the service for the active network up to three separate times, so each check reads
        // the state at a slightly different moment.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager
                .TYPE_WIFI && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static String getWiFiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return wi != null ? wi.getSSID() : "";
    }


    public static String getWiFiIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // Returns null here when there is no connection info, unlike the "" fallbacks of
        // getWiFiSSID and getGatewayIP.
        return wi != null ? intToIp(wi.getIpAddress()) : null;
    }

    public static String getGatewayIP(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo di = wm.getDhcpInfo();
        // DhcpInfo stores the gateway as an int with the first octet in the low byte, which is the
        // order intToIp expects.
        return di != null ? intToIp(di.gateway) : "";
    }

    public static List<String> getDnsServers() {
        try {
            // SystemProperties is a hidden platform class; any failure in lookup, invoke or cast
            // is caught below and makes the method return null.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //Parameter types of the method we're looking for
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters we're going to pass to the method
            Object[] params = new Object[1];
            List<String> dnsServers = new ArrayList<String>();
            String[] dnsKeys = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
            for (String dnsKey : dnsKeys) {
                params[0] = dnsKey;
                String dns = (String) get.invoke(null, params);
                if (!TextUtils.isEmpty(dns) && !dnsServers.contains(dns)) {
                    dnsServers.add(dns);
                }
            }
            // Callers get null, not an empty list, when no property held a server.
            return dnsServers.isEmpty() ? null : dnsServers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Reads the lowest byte as the first octet: 0x0101A8C0 gives 192.168.1.1. The & 0xff mask
     * keeps each octet in 0..255 even when the int is negative.
     */
    private static String intToIp(int paramInt) {
        return String.format(
                Locale.getDefault(),
                "%d.%d.%d.%d",
                paramInt & 0xff,
                paramInt >> 8 & 0xff,
                paramInt >> 16 & 0xff,
                paramInt >> 24 & 0xff);
    }


    public static String getNetworkOperatorName(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        SimOperatorType sot = getCurrentSimOperatorType(ctx);
        // sot is never null, because every path of getCurrentSimOperatorType returns a constant;
        // UNKNOWN falls to the default name.
        switch (sot) {
            case MOBILE:
                return "中国移动";
            case UNICOM:
                return "中国联通";
            case TELECOM:
                return "中国电信";
            default:
                return "未知运营商";
        }
    }

    public static SimOperatorType getCurrentSimOperatorType(Context ctx) {
        // A null context or a missing telephony service gives UNKNOWN rather than an exception,
        // unlike most other methods here.
        if (ctx == null) {
            return SimOperatorType.UNKNOWN;
        }
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return SimOperatorType.UNKNOWN;
        }
        final String operatorCode = tm.getSimOperator();
        return parseOperatorCode(operatorCode);
    }


    public static SimOperatorType parseOperatorCode(String operatorCode) {
        // Null or empty codes return UNKNOWN without logging; only non-empty codes that match no
        // case reach the error log below.
        if (operatorCode == null || "".equals(operatorCode)) {
            return SimOperatorType.UNKNOWN;
        }
        // Matching is by exact string, so a code with extra or missing digits falls to the default
        // branch.
        switch (operatorCode) {
            case "46000":
            case "46002":
            case "46007":
            case "46008":
                return SimOperatorType.MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return SimOperatorType.UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return SimOperatorType.TELECOM;
            default:
                Log.error(TAG, "unknown operatorCode:" + operatorCode);
                return SimOperatorType.UNKNOWN;
        }
    }


    public static String getNetworkOperator(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // This is the code of the network the device is registered on, which can differ from the
        // SIM code read by getCurrentSimOperatorType, for example when roaming.
        return tm != null ? tm.getNetworkOperator() : "";
    }

    public static String getWiFiCheckInfo(Context ctx) {
        String ssid = getWiFiSSID(ctx);
        String gateway = getGatewayIP(ctx);
        Log.debug(TAG, "ssid:" + ssid + ", gateway:" + gateway);
        return !TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(gateway) && !TextUtils.equals(ssid, DEFAULT_ADDR)
                && !TextUtils.equals(gateway, DEFAULT_ADDR) ? String
                .format(Locale.getDefault(), "%s@%s", ssid, gateway) : "";
    }

    public static String getMobileCheckInfo(Context ctx) {
        // The mobile fingerprint is only the registered operator code, with "" when there is no
        // telephony service.
        return getNetworkOperator(ctx);
    }

    public static String getNetworkCheckInfo(Context ctx, int netType) {
        // netType is expected to come from getNetworkType; TYPE_NONE and any other value give "".
        if (netType == TYPE_MOBILE) {
            return getMobileCheckInfo(ctx);
        } else if (TYPE_WIFI == netType) {
            return getWiFiCheckInfo(ctx);
        } else {
            return "";
        }
    }


    /***
     * 获取网络类型子类型
     * @param ctx
     * @return
     */
    public static int getSubType(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        if (info != null && info.isAvailable()) {
            return info.getSubtype();
        }
        // -1 signals that there is no available active network; otherwise the value is the
        // platform's subtype constant.
        return -1;
    }

    /***
     * 获取网络类型子类型名称
     * @param ctx
     * @return
     */
    public static String getSubtypeName(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        if (info != null && info.isAvailable()) {
            return info.getSubtypeName();
        }
        return "";
    }


    public static String dumpAllNetworkInfo(Context ctx) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "Unknown";
        }
        StringBuilder sb = new StringBuilder();
        // Gives one line per network that still reports info. It is "" when there are no networks
        // and "Unknown" only when the service is missing.
        final Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo == null) {
                continue;
            }
            // One NetworkInfo.toString() per line, and the last line also ends with "\n".
            sb.append(networkInfo.toString()).append("\n");
        }
        return sb.toString();
    }
}
