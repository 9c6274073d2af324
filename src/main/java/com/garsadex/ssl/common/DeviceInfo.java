/*
 * Finds a MAC address string for the device, first from the connected Wi-Fi info. When that value
 * is empty or equals the placeholder, it reads the hardware address of the interface holding the
 * first non-loopback, non-link-local address. getWifiMac never returns null or empty, because it
 * falls back to the placeholder.
 */
package com.garsadex.ssl.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class DeviceInfo {
    /**
     * Serves both as the value returned when nothing better is found and as the marker that the
     * Wi-Fi value is unusable.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    public static String getWifiMac(Context context) {
        if (context == null) {
            return DEFAULT_MAC_ADDRESS;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(macAddress) || TextUtils.equals(macAddress, DEFAULT_MAC_ADDRESS)) {
            macAddress = getLocalMacAddressFromIp();
        }
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = DEFAULT_MAC_ADDRESS;
        }
        return macAddress;
    }

    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enAddress = networkInterface
                        .getInetAddresses(); enAddress.hasMoreElements();) {
                    InetAddress inetAddress = enAddress.nextElement();
                    // Returns the first match in interface enumeration order, which may be IPv4 or
                    // IPv6. Returns null when nothing qualifies or the enumeration throws
                    // SocketException.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }

        } catch (SocketException e) {
            Log.error("WifiPreference IpAddress", e.toString());
        }
        return null;
    }

    /**
     * wifi failed, use ip address to get mac address
     */
    private static String getLocalMacAddressFromIp() {
        byte[] mac = null;
        try {
            mac = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress())).getHardwareAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Only a 6-byte address is formatted, and %02x prints each byte unsigned. For example,
        // {0,26,43,60,77,94} becomes 00:1a:2b:3c:4d:5e once the trailing colon is cut.
        if (mac != null && mac.length == 6) {
            String strHex = "";
            for (byte b : mac) {
                strHex += String.format("%02x:", b);
            }
            strHex = strHex.substring(0,strHex.length()-1);
            return strHex;
        } else {
            return null;
        }
    }
}
