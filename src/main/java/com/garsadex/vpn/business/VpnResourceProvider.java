/*
 * Singleton that gathers VPN-related data from other managers. It returns the device DNS servers
 * as one semicolon-joined string, the local data storage directory and the L3 VPN resource list.
 * It can also read a resource XML file into ResourceManager. The nested holder class delays
 * creating the instance until getInstance is first called.
 */
package com.garsadex.vpn.business;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.StoreInfoManager;
import com.garsadex.ssl.l3vpn.service.IPRcManager;
import com.garsadex.ssl.l3vpn.service.ResType;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.utils.AndroidDnsServer;
import com.garsadex.ssl.service.utils.IOUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public class VpnResourceProvider
{
    /**
     * The JVM initialises this class only on the first getInstance call, so INSTANCE is created
     * once, lazily, without explicit locking.
     */
    private static final class InstanceHolder
    {
        public static final VpnResourceProvider INSTANCE = new VpnResourceProvider();
    }

    public static final VpnResourceProvider getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private void initRclistXml(String path)
    {
        // An empty path is logged and ignored, and no file is opened.
        if (path.isEmpty())
        {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.warn(TAG, "initRclistXml arg invalid");
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "start parse rc xml");
        File file = new File(path);
        // The buffer is sized from the file length, and readFully must fill it completely,
        // otherwise it throws EOFException, which the catch below logs.
        byte[] xml = new byte[(int) file.length()];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(xml);
            ResourceManager.getInstance().parseRcXml(new String(xml, "UTF-8"));
        } catch (IOException e) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "initRclistXml read failed: " + e);
        } finally {
            // Also runs when opening the stream failed, so in may still be null here.
            IOUtils.closeQuietly(in);
        }
    }

    public String getDnsServerFromJava()
    {
        Context context = GarsadexCore.getContext();
        if (context == null) {
        	com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error(TAG, "getDnsServerFromJava context arg invalid");
            // Returns null when there is no context, but an empty string when no usable address is
            // found.
            return null;
        }
        AndroidDnsServer getter = new AndroidDnsServer();
        List<InetAddress> addresses = getter.getDnsServer(context);
        String dnsServer = "";
        for (InetAddress address : addresses) {
            String dnsIp = address.getHostAddress();
            // Skips empty addresses and any starting with "0.", such as 0.0.0.0.
            if (!TextUtils.isEmpty(dnsIp) && !dnsIp.startsWith("0.")) {
                dnsServer += ";" + dnsIp;
            }
        }
        dnsServer = dnsServer.replaceFirst(";", "");
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info(TAG, "getDnsServerFromJava getDnsServer=" + dnsServer);
        return dnsServer;
    }

    public String getFilesDirPath()
    {
        return StoreInfoManager.getInstance().getLocalDataStorageDir();
    }

    public List<ResType> getL3vpnResources()
    {
        return IPRcManager.getInstance().getL3vpnResources();
    }

    private static final String TAG = "VpnResourceProvider";

    /**
     * Private, so the holder creates the only instance.
     */
    private VpnResourceProvider(){};

}
