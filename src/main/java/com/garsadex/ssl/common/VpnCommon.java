package com.garsadex.ssl.common;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Build;

import com.garsadex.ssl.l3vpn.service.IPRcManager;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;

/**
 * Device and app facts the VPN login sends or depends on, and the sealing of stored login data.
 */
public class VpnCommon {

    /**
     * An app that declares no VpnService of its own has been wrapped into a host that carries the
     * tunnel, so the SDK's own auth is bypassed there.
     */
    public static boolean isEncapsulationApp(Context context) {
        Intent intent = new Intent(VpnService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /** a.b.c.d as a<<24|b<<16|c<<8|d. */
    public static long ipToLong(String ip) {
        return IPRcManager.ipToLong(ip);
    }

    public static String getHardwareIdByContext(Context context) {
        DeviceIDManger manager = DeviceIDManger.getInstance();
        if (manager.getMacMd5() == null) {
            manager.initDeviceId(context);
        }
        return manager.getMacMd5();
    }

    public static String getMacAddressByContext(Context context) {
        return DeviceInfo.getWifiMac(context);
    }

    public static String getModelByContext(Context context) {
        return Build.MODEL;
    }

    /** Seals info with a key bound to this device; "" when there is nothing to seal. */
    public static String encryptInfo(String info, Context context) {
        if (info == null) {
            return "";
        }
        return new Crypto(getHardwareIdByContext(context)).encrypt(info);
    }

    /** Opens what encryptInfo sealed on this device; "" when it can't. */
    public static String decryptInfo(String sealed, Context context) {
        return new Crypto(getHardwareIdByContext(context)).decrypt(sealed);
    }
}
