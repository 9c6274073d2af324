/*
 * Collects a JSON array describing the device's connected networks and returns it as a string.
 * getNetworkInfo finds the application context and connectivity service. On Lollipop and above, it
 * walks every network and has getNetworkInfoInner build one object per connected network from its
 * LinkProperties. On older releases, getNetworkInfoK builds a single object for the active network
 * from NetworkHelper lookups. Every object uses the KEY_ constants as field names, and a missing
 * context or service yields an empty array rather than an error.
 */
package com.garsadex.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.service.netmonitor.NetworkHelper;

import java.net.InetAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoGeter
{
    private static final String TAG = "NetworkInfoGeter";
    /**
     * Field names shared by both builders, so consumers parse one schema; a key is absent when
     * that branch or network type does not supply it.
     */
    public static final String KEY_DNS_ADDRESS = "dns";
    public static final String KEY_LINK_ADDRESS = "ip";
    public static final String KEY_DATA_STATE = "status";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_WIFI_SSID = "ssid";
    public static final String KEY_GATEWAY = "gateway";
    public static final String KEY_SIM_OPERATOR_NAME = "sim_provider";

    /**
     * Never returns null: with no context or no connectivity service, the result is the empty
     * array text [].
     */
    public static String getNetworkInfo()
    {
        JSONArray jsonArray = new JSONArray();
        Context context = MiniConnectApplication.getContext();
        if (context == null)
        {
            Log.error2(TAG, "getNetworkInfo failed.reason:context is null", "");
            return jsonArray.toString();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return jsonArray.toString();
        }
        
        JSONArray result;
        // getAllNetworks and per-Network LinkProperties need API 21, so older releases fall back
        // to the builder that reports only the active network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            result = getNetworkInfoL(context,connectivityManager);
        }else {
            result = getNetworkInfoK(context,connectivityManager);
        }
        Log.debug(TAG, "result:"+result.toString());

        return result.toString();
    }

    /**
     * Each network is handled in its own try, so one that throws is logged and skipped while the
     * rest are still added.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private static JSONArray getNetworkInfoL(Context context,ConnectivityManager connectivityManager)
    {
        JSONArray array = new JSONArray();
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks==null)
        {
            Log.error(TAG, "getNetworkInfo failed,networks is null");
            return array;
        }
        Log.info(TAG, "networks size:"+networks.length);
        for ( Network network:networks){
            try {
                // A null NetworkInfo here makes isConnected throw, which the catch below logs
                // before moving to the next network.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (!networkInfo.isConnected()){
                    continue;
                }
                JSONObject jsonObject = getNetworkInfoInner(context,connectivityManager, network);
                if (jsonObject==null){
                    continue;
                }
                array.put(jsonObject);
            } catch (Exception ex) {
                Log.error(TAG, "getNetworkInfo error", ex);
            }
        }
        return array;
    }

    /**
     * Returns an empty object when the network is not connected, and a partly filled one if any
     * lookup throws, since the catch keeps whatever was put before the failure. For example, a
     * null LinkProperties leaves only status, network_type and ssid or sim_provider.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private static JSONObject getNetworkInfoInner(Context context, ConnectivityManager connectivityManager, Network network)
    {
        JSONObject connection = new JSONObject();
        try {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (!networkInfo.isConnected()){
                return connection;
            }
            // The State enum is stored as an object, so the serialized JSON holds its name text.
            connection.put(KEY_DATA_STATE, networkInfo.getState());
            connection.put(KEY_NETWORK_TYPE, networkInfo.getTypeName());
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            // Only Wi-Fi gets ssid and only mobile gets sim_provider; other network types get
            // neither.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                connection.put(KEY_WIFI_SSID, NetworkHelper.getWiFiSSID(context));
            }else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                connection.put(KEY_SIM_OPERATOR_NAME, NetworkHelper.getNetworkOperatorName(context));
            }
            List<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
            if (linkAddresses!=null){
                JSONArray linkAddressesArray = new JSONArray();
                for (LinkAddress linkAddress:linkAddresses){
                    // Each entry is the host address, a slash, then the prefix length, in CIDR
                    // form.
                    linkAddressesArray.put(linkAddress.getAddress().getHostAddress()+"/"+linkAddress.getPrefixLength());
                }
                connection.put(KEY_LINK_ADDRESS,linkAddressesArray);
            }
            List<InetAddress> inetAddresses = linkProperties.getDnsServers();
            if (inetAddresses!=null){
                JSONArray dnsArray = new JSONArray();
                for (InetAddress inetAddress:inetAddresses){
                    dnsArray.put(inetAddress.getHostAddress());
                }
                connection.put(KEY_DNS_ADDRESS,dnsArray);
            }
            List<RouteInfo> routeInfos = linkProperties.getRoutes();
            if (routeInfos!=null){
                JSONArray gatewayInfoArray = new JSONArray();
                for (RouteInfo routeInfo:routeInfos){

                    // Routes whose gateway is the unspecified wildcard address are skipped, so
                    // only routes through a real next hop are listed.
                    if (routeInfo.getGateway().isAnyLocalAddress()){
                        continue;
                    }
                    gatewayInfoArray.put(routeInfo.getGateway().getHostAddress());
                }
                connection.put(KEY_GATEWAY,gatewayInfoArray);
            }
            Log.info(TAG, "connection:" + connection.toString());
        } catch (Exception ex) {
            Log.error(TAG, "getNetworkInfo error", ex);
        }
        return connection;
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static JSONArray getNetworkInfoM(Context context,ConnectivityManager connectivityManager)
    {
        JSONArray array = new JSONArray();
        Network  activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork==null){
            return array;
        }
        JSONObject jsonObject = getNetworkInfoInner(context,connectivityManager, activeNetwork);
        if (jsonObject==null){
            return array;
        }
        array.put(jsonObject);
        return array;
    }

    /**
     * Pre-Lollipop path: reports at most one element, for the active network, and only if it is
     * connected.
     */
    private static JSONArray getNetworkInfoK(Context context,ConnectivityManager connectivityManager)
    {
        JSONArray array = new JSONArray();
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork==null || !activeNetwork.isConnected()){
            return array;
        }
        JSONObject connection = new JSONObject();
        try {
            connection.put(KEY_DATA_STATE, activeNetwork.getState());
            connection.put(KEY_NETWORK_TYPE, activeNetwork.getTypeName());
            // Wi-Fi gets ssid plus one-entry gateway and ip arrays from NetworkHelper; every other
            // type gets just sim_provider, with no ip or gateway keys.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                connection.put(KEY_WIFI_SSID, NetworkHelper.getWiFiSSID(context));
                JSONArray gatewayInfoArray = new JSONArray();
                gatewayInfoArray.put(NetworkHelper.getGatewayIP(context));
                connection.put(KEY_GATEWAY,gatewayInfoArray);

                JSONArray linkAddressesArray = new JSONArray();
                linkAddressesArray.put(NetworkHelper.getWiFiIPAddress(context));
                connection.put(KEY_LINK_ADDRESS,linkAddressesArray);

            }else {
                connection.put(KEY_SIM_OPERATOR_NAME, NetworkHelper.getNetworkOperatorName(context));
            }

            // dns is always written, as an empty array when the helper returns null.
            JSONArray dnsArray = new JSONArray();
            List<String> dnsList = NetworkHelper.getDnsServers();
            if (dnsList!=null){
                for (String dns:dnsList){
                    dnsArray.put(dns);
                }
            }
            connection.put(KEY_DNS_ADDRESS,dnsArray);
            // The object is added last, so a JSON failure above leaves the returned array empty.
            array.put(connection);
        } catch (JSONException e) {
            Log.error(TAG, "fill json failed.", e);
        }

        return array;
    }
}
