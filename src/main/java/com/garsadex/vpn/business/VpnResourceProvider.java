package com.garsadex.vpn.business;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.device.StoreInfoManager;

import java.net.InetAddress;
import java.util.List;

public class VpnResourceProvider
{
    /**
     * The instance is created on the first getInstance call, and class initialization runs it
     * exactly once, even across threads.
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
        if (path.isEmpty())
        {
            com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_d(TAG, "initRclistXml arg invalid");
            return;
        }
        com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_c(TAG, "start parse rc xml");
        Garsadex_c.Garsadex_f().Garsadex_b(path);
    }

    public String getDnsServerFromJava()
    {
        Context context = GarsadexCore.getContext();
        // Returns null, not "", when there is no context, so callers must handle both.
        if (context == null) {
        	com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_b(TAG, "getDnsServerFromJava context arg invalid");
            return null;
        }
        Garsadex_a getter = new Garsadex_a();
        List<InetAddress> addresses = getter.Garsadex_a(context);
        String dnsServer = "";
        for (InetAddress address : addresses) {
            String dnsIp = address.getHostAddress();
            // Skips empty host strings and addresses starting with "0.", such as 0.0.0.0.
            if (!TextUtils.isEmpty(dnsIp) && !dnsIp.startsWith("0.")) {
                dnsServer += ";" + dnsIp;
            }
        }
        dnsServer = dnsServer.replaceFirst(";", "");
        com.garsadex.sdk.sandbox.Garsadex_c.Garsadex_b.Garsadex_c(TAG, "getDnsServerFromJava getDnsServer=" + dnsServer);
        return dnsServer;
    }

    public String getFilesDirPath()
    {
        return StoreInfoManager.getInstance().getLocalDataStorageDir();
    }

    public List<ResType> getL3vpnResources()
    {
        return Garsadex_b.Garsadex_a().Garsadex_b();
    }

    private static final String TAG = "VpnResourceProvider";

    private VpnResourceProvider(){};

}
