/*
 * Singleton bridge between the Android tunnel service and a native proxy library that is loaded
 * when the class initializes. It receives TunnelService callbacks and starts, restarts or stops
 * the native proxy, passing it mode, login state and a text block of runtime settings. It builds
 * TunConfig objects from system configuration and opens the tunnel fd that native code requests.
 * Status codes from native code are posted to the main thread and fanned out to weakly held
 * listeners. The service counts as running only while a mode other than LAUNCH_TYPE_LAST and a
 * tunnel manager are both set, and init must be called before a start so the application context
 * exists.
 */
package com.garsadex.ssl.l3vpn.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.LineSelectionModel;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.services.KeepLiveService;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.AndroidDnsServer;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class VpnServiceManager implements TunnelService.ICallback {
    static  String                                TAG            = VpnServiceManager.class.getSimpleName();
    private Context                               mAppContext    = null;
    /**
     * Bound to the main looper, so status dispatch and the shutdown work run on the main thread,
     * which is where mVpnStatus gets its new values.
     */
    private Handler                               mHandler       = new Handler(Looper.getMainLooper());
    /**
     * Listeners are held weakly, so a collected listener is skipped rather than kept alive; every
     * access synchronizes on this list.
     */
    final ArrayList<WeakReference<IVpnStatusChangedListener>> mList    = new ArrayList<>();
    /**
     * LAUNCH_TYPE_LAST marks "no mode", which checkServiceRunning treats as not running; mLastMode
     * keeps the mode that was set before the latest fresh start.
     */
    private LaunchMode                            mMode;
    private LaunchMode                            mLastMode;
    /**
     * Written by the posted dispatch runnable and reset to NONE by closeTunnel and onServiceStop,
     * without notifying listeners in the reset cases.
     */
    VpnStatus                                 mVpnStatus     = VpnStatus.VPN_STATUS_NONE;
    /**
     * Null until onServiceStart's fresh-start branch or updateLoginState assigns it.
     */
    private LoginState                            mState;
    private VpnConfigUtil                         mConfigUtil;
    private TunnelService.IManager                mTunManager    = null;

    public static final String                    LOGIN_STATE_KEY = "vpnservice.launch.loginstate";
    public static final String                    LAUNCH_TYPE_KEY = "vpnservice.launch.nettype";

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees a single construction.
     */
    private static final class VpnServiceManagerHolder {
        public static final VpnServiceManager INSTANCE = new VpnServiceManager();
    }

    private VpnServiceManager() {
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
        mLastMode = LaunchMode.LAUNCH_TYPE_LAST;
        mConfigUtil = new VpnConfigUtil();
    }

    public static final VpnServiceManager getInstance() {
        return VpnServiceManagerHolder.INSTANCE;
    }

    static {
        // Runs at class initialization, before any native method declared here can be invoked.
        System.loadLibrary("svpnservice");
    }

    /**
     * Keeps the application context rather than the caller's, because onServiceStart reads the
     * files directory and getDnsServerFromJava reads system DNS through it.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Synchronized on the singleton, the same monitor that shutDownTunnel uses.
     */
    public synchronized void networkChanged(boolean connected) {
        nativeNetworkChanged(connected);
    }

    /**
     * A null key or value is dropped silently, and native code is not called.
     */
    public void setRunTimeInfo(String key, String value) {
        if (key != null && value != null) {
            nativeSetRunTimeInfo(key, value);
            return;
        }
    }

    /**
     * LOGIN_STATE_LAST is rejected as the sentinel. Going online always sends OFFLINE first and
     * then ONLINE, so an ONLINE to ONLINE update still reaches native code as two transitions.
     * Runtime info is pushed before the new state so native code reads current settings when the
     * state changes.
     */
    public void updateLoginState(LoginState state){
        Log.info(TAG, "current mode is " + mMode.name() + "; current state is " + mState.name() + "; new state is " + state.name());
        if (state == LoginState.LOGIN_STATE_LAST) {
            Log.info(TAG,"update launch mode failed, invalid launch mode.");
            return;
        }

        if(LoginState.LOGIN_STATE_ONLINE == state){
            nativeUpdateState(LoginState.LOGIN_STATE_OFFLINE.intValue());
        }

        mState = state;
        updateRunTimeInfo();
        nativeUpdateState(state.intValue());
    }

    /**
     * Does nothing unless running. It restarts the tun only when a previous mode was recorded,
     * then pushes the L3VPN resource list together with the VPN LAN IP. A null list skips that
     * push.
     */
    public void onUpdateNetPolicy() {
        Log.info(TAG, "onUpdateNetPolicy");
        if(!checkServiceRunning()){
            Log.info(TAG, "service is not running");
            return;
        }

        String vpnIp = SystemConfiguration.getInstance().getVpnLanIp();
        if (mLastMode != LaunchMode.LAUNCH_TYPE_LAST) {
            onRestartTun();
        }
        List<ResType> list = IPRcManager.getInstance().getL3vpnResources();
        if (list != null) {
            nativeUpdateRclist(list, vpnIp);
        }
    }

    public void onRestartTun() {
        if(!checkServiceRunning()){
            Log.info(TAG, "service is not running");
            return;
        }
        Log.info(TAG,"restart tun!!");
        nativeRestartTun();
    }

    /**
     * Rebuilds the whole runtime text block on every call, so each call picks up configuration
     * changes.
     */
    private void updateRunTimeInfo() {
        Log.info(TAG, "update runtime info");
        nativeUpdateRuntimeInfo(getRuntimeInfo());
    }

    /**
     * mTunManager is replaced before the running check. A call with a mode that differs from the
     * running one is therefore rejected with the new manager kept. A matching mode only updates
     * the login state.
     */
    @Override
    public void onServiceStart(TunnelService.IManager manager, LaunchMode mode, LoginState state) {
        mTunManager = manager;
        if (checkServiceRunning()) {
            if (mMode != mode) {
                Log.error(TAG,"invalid mode!!");
                return;
            }
            updateLoginState(state);
        } else {
            Log.info(TAG,"start service mode is " + mode.name() + "; state is " + state.name() +";");
            // Mode and state must be set before onUpdateNetPolicy, because its running check needs
            // a mode other than LAST.
            mLastMode = mMode;
            mMode = mode;
            mState = state;
            onUpdateNetPolicy();
            String filesDir = mAppContext.getFilesDir().getAbsolutePath();
            // When the native start fails, listeners receive DISCONNECTED with error code 31
            // through the normal main-thread dispatch.
            if(!nativeStartProxy(mMode.intValue(), mState.intValue(), getRuntimeInfo(), filesDir)){
                dispatchVpnStatusChangedEvent(VpnStatus.VPN_STATUS_DISCONNECTED.intValue(), 31);
            }
            Log.info(TAG, "nativeStartProxy end." + Log.getTimestamp());
        }
    }

    /**
     * The tunnel is closed through the manager directly and then stopService tears down the native
     * proxy. onPermissionRevoke is delivered synchronously on the calling thread, unlike status
     * events, which are posted.
     */
    @Override
    public void onServiceRevoke(TunnelService.IManager manager) {
        Log.info(TAG,"Tunnel service revoke");
        if(mTunManager != null){
            mTunManager.closeTunnel();
        }
        stopService();
        synchronized (mList) {
            Iterator<WeakReference<IVpnStatusChangedListener>> it = mList.iterator();
            while (it.hasNext()) {
                WeakReference<IVpnStatusChangedListener> ref = it.next();
                if (ref != null) {
                    IVpnStatusChangedListener listener = ref.get();
                    if (listener != null) {
                        listener.onPermissionRevoke();
                    }
                }
            }
        }

    }

    /**
     * Clears only Java-side state, which makes checkServiceRunning false; no native call is made
     * here.
     */
    @Override
    public void onServiceStop() {
        Log.info(TAG,"onServiceStop");
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
        mTunManager = null;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
    }

    public LaunchMode getLaunchMode() {
        return mMode;
    }

    /**
     * Removing first means registering the same listener twice leaves a single entry.
     */
    public void registerListener(IVpnStatusChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("registerListener is null, invalid arugment.");
        }
        unregisterListener(listener);
        synchronized (mList) {
            WeakReference<IVpnStatusChangedListener> ref = new WeakReference<IVpnStatusChangedListener>(listener);
            mList.add(ref);
        }
    }

    /**
     * Matches by identity and removes only the first match; entries whose referent was collected
     * are not pruned by this loop.
     */
    public void unregisterListener(IVpnStatusChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("unregisterListener is null, invalid arugment.");
        }
        synchronized (mList) {
            Iterator<WeakReference<IVpnStatusChangedListener>> it = mList.iterator();
            while (it.hasNext()) {
                WeakReference<IVpnStatusChangedListener> ref = it.next();
                if (ref.get() == listener) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * The order matters: closeTunnel needs the manager and mode still set to pass its running
     * check, so they are cleared only after the native proxy is stopped.
     */
    public void stopService(){
        closeTunnel();
        Log.info(TAG, "stop vpn service!");
        nativeStopProxy();
        mTunManager = null;
        mMode = LaunchMode.LAUNCH_TYPE_LAST;
    }

    /**
     * A no-op when not running; otherwise the status goes back to NONE without a dispatch to
     * listeners.
     */
    public void closeTunnel() {
        if (!checkServiceRunning()) {
            Log.info(TAG,"service is not running,cannot stop");
            return;
        }
        Log.info(TAG,"close tunnel!");
        mTunManager.closeTunnel();
        mVpnStatus = VpnStatus.VPN_STATUS_NONE;
    }

    public native void nativeExit();

    /**
     * Returns at once when not running. Otherwise the posted work stops KeepLiveService and logs
     * out only if the service is still running when the runnable executes, since state can change
     * between post and run.
     */
    public synchronized void shutDownTunnel() {
        if(!checkServiceRunning()){
            Log.warn(TAG,"L3Vpn is already not running!shutDownTunnel returned.");
            return ;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG,"ShutdownTunnel,stop KeepLiveService,GarsadexAuthManager vpnLogout");
                Intent intent;

                intent = new Intent(MiniConnectApplication.getContext(), KeepLiveService.class);
                MiniConnectApplication.getContext().stopService(intent);

                if (VpnServiceManager.getInstance().checkServiceRunning()) {
                    GarsadexAuthManager.getInstance().vpnLogout();
                }
            }
        });
    }

    public String getSession() {
        return SystemConfiguration.getInstance().getSessionId();
    }

    /**
     * Failure is only logged; the caller gets no result. With no manager the call is skipped.
     */
    public void protect(int fd){
        if(mTunManager == null){
            Log.error(TAG, "protect fd failed, mTunManager is NULL! fd = "+ fd);
            return;
        }
        if(!mTunManager.protect(fd)){
            Log.error(TAG,"protect fd failed! fd = "+ fd);
        }
    }

    /**
     * Returns -1 for an empty host and for any exception while the config is built or the tunnel
     * opened, including a missing manager. The isolation setting picks the config builder.
     */
    public int openTunnel(String host){
        int fd = -1;
        if(TextUtils.isEmpty(host)){
            return fd;
        }
        Log.info(TAG,"open tunnel, host =  " + host);
        try {
            TunConfig config = isIsolationEnable() ? mConfigUtil.createIsolationConfig(host) : mConfigUtil.createVpnConfig(host);
            fd = mTunManager.openTunnel(config).getFd();
        } catch (Exception e) {
            Log.error(TAG, "open Tunnel Fail, ",e);
        }

        if(fd >= 0 ){
            Log.info(TAG, "opt_l3vpn_open_tunnel_success");
        }else {
            Log.info(TAG, "opt_l3vpn_open_tunnel_failed");
        }

        Log.info(TAG,"open tunnel finish, fd = " + fd);
        return fd;
    }

    /**
     * The int status is mapped through VpnStatus.ValueOf on the main thread, and mVpnStatus is set
     * before listeners run, so getVpnStatus called inside a listener already returns the new
     * value. errCode is interpreted only for DISCONNECTED, but every listener receives it.
     */
    public void dispatchVpnStatusChangedEvent(final int status, final int errCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG,"current states is "+status);
                final VpnStatus vpnStatus = VpnStatus.ValueOf(status);
                mVpnStatus = vpnStatus;
                switch (vpnStatus) {
                    case VPN_STATUS_INIT: {
                        Log.info(TAG, "opt_l3vpn_init");
                        break;
                    }
                    case VPN_STATUS_CONNECTED:{
                        Log.info(TAG, "opt_l3vpn_event_tunnel_connect");
                        break;
                    }
                    case VPN_STATUS_RECONNECTING:
                        Log.info(TAG,"opt_l3vpn_event_tunnel_reconnecting");
                        break;
                    case VPN_STATUS_DISCONNECTED:{
                        handleDisconnectedErrcode(errCode);
                        break;
                    }
                    default:
                        break;
                }

                synchronized (mList) {
                    Iterator<WeakReference<IVpnStatusChangedListener>> it = mList.iterator();
                    while (it.hasNext()) {
                        WeakReference<IVpnStatusChangedListener> ref = it.next();
                        if (ref != null) {
                            IVpnStatusChangedListener listener = ref.get();
                            if (listener != null) {
                                listener.onVpnStatusChanged(vpnStatus, errCode);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only logs: code 12 and code 8 get their own log labels, and any other code is logged with
     * its number.
     */
    final void handleDisconnectedErrcode(final int errCode){
        switch (errCode){
            case 12: // tunnel stopped
                Log.info(TAG,"opt_l3vpn_tunnel_stop");
                break;
            case 8:
                Log.info(TAG,"opt_l3vpn_event_timeout");
                break;
            default:
                Log.info(TAG,"opt_l3vpn_event_error " + errCode);
                break;
        }
    }

    /**
     * onServiceStart assigns the manager before it checks this, so on a start the result depends
     * on the mode alone.
     */
    public boolean checkServiceRunning() {
        return (mMode != LaunchMode.LAUNCH_TYPE_LAST && mTunManager != null);
    }

    public VpnStatus getVpnStatus() {
        return mVpnStatus;
    }


    public Intent prepare(Context ctx) {
        return TunnelService.prepare(ctx);
    }

    /**
     * Builds TunConfig objects for openTunnel; both builders return null when the VPN host setting
     * is empty.
     */
    private class VpnConfigUtil {
        private IPRcManager mManager = IPRcManager.getInstance();

        /**
         * The virtual IP and the VPN host are passed to the route lookup together. The line-routes
         * setting chooses between line routes and VPN routes, and the DNS list falls back to fixed
         * resolvers when no list is configured.
         */
        public TunConfig createVpnConfig(final String vip) {
            String vpnHost = SystemConfiguration.getInstance().getVpnHost();
            if(TextUtils.isEmpty(vpnHost)){
                Log.error(TAG,"getVpnHost is empty.");
                return null;
            }

            List<String> hosts = new ArrayList<String>();
            hosts.add(vip);
            hosts.add(vpnHost);

            List<Pair<String, String>> routes = isVpnLineEnable() ? mManager.getLineRoutes(hosts): mManager.getVpnRoutes(hosts);
            List<String> dns = getDnsserver();
            if(null == dns) {
                dns = getDefaultServer();
            }

            return createConfig(vip, routes, dns, AppStore.getInstance().getWhiteAppList(), null);
        }

        /**
         * Always uses line routes. A null or empty white list becomes a list holding one empty
         * string, so the config never carries an empty white list.
         */
        public TunConfig createIsolationConfig(String vip){
            List<String> hosts = new ArrayList<String>();
            String vpnHost = SystemConfiguration.getInstance().getVpnHost();
            if (TextUtils.isEmpty(vpnHost)) {
                Log.error(TAG, "getVpnHost is empty.");
                return null;
            }
            hosts.add(vip);
            hosts.add(vpnHost);

            List<Pair<String, String>> routes = mManager.getLineRoutes(hosts);
            List<String> dns = getDnsserver();
            if (dns == null) {
                dns = getDefaultServer();
            }

            List<String> list =  AppStore.getInstance().getWhiteAppList();
            if( list == null ){
                list = new ArrayList<String>();
                list.add("");
            }else if ( list.size() == 0 ){
                list.add("");
            }

            return createConfig(vip, routes, dns, list, null);
        }

        /**
         * MTU 1400 and NET_TYPE_VPN are fixed whatever the current launch mode. Both callers pass
         * a null black list.
         */
        private TunConfig createConfig(String vip,
                                       List<Pair<String, String>> routes,
                                       List<String> dns,
                                       List<String> whitelist,
                                       List<String> blacklist) {
            TunConfig config = new TunConfig();
            config.virIp = vip;
            config.routes = routes;
            config.dnsServer = dns;
            config.mtu = 1400;
            config.description = "GARSADEX SSL VPN";
            config.launchMode = LaunchMode.NET_TYPE_VPN;
            config.whiteList = whitelist;
            config.blackList = blacklist;
            return config;
        }

        private List<String> getDnsserver() {
            Map<String, String> dnsinfo = ResourceManager.getInstance().getDnsInfo();
            if (null == dnsinfo) {
                return null;
            }

            String dns = dnsinfo.get("dnsserver");
            if (TextUtils.isEmpty(dns)) {
                return null;
            }

            String[] dnsservers = dns.split(";");
            if (null == dnsservers || dnsservers.length == 0) {
                return null;
            }

            return Arrays.asList(dnsservers);
        }

        /**
         * Fixed fallback resolvers, used only when the resource manager supplies no DNS list.
         */
        private List<String> getDefaultServer(){
            return Arrays.asList("114.114.114.114", "8.8.8.8");
        }
    }

    private boolean isVpnLineEnable(){
        return SystemConfiguration.getInstance().isVpnLineEnable();
    }

    private boolean isIsolationEnable(){
        return SystemConfiguration.getInstance().isIsolationEnable();
    }

    /**
     *
     * @return Domain:xxxxx
     *          Host:xxxxxx
     *          Port:443
     *          filter:xxxx
     *          data:xxxxxx;-1_xxxx_xxxx
     *          dnsserver:xxxx
     *          L3VPN:AES_128_SHA
     *          L3VPNENG:xxxx
     *          GMVERSION:xxxx
     *          SSL:0
     *          EMMLine:0
     *          Candidate:xxxx
     */
    private String getRuntimeInfo() {
        SystemConfiguration system_config = SystemConfiguration.getInstance();
        SystemConfiguration.VpnInfo vpnInfo = system_config.getVpnInfo();
        // Builds CRLF-separated "Key:value" lines. Optional keys are left out when their source is
        // null.
        StringBuilder runtimelInfo = new StringBuilder();
        runtimelInfo.append("Domain").append(":").append(system_config.getVpnDomain()).append("\r\n");

        // Without VPN info the Host and Port lines are omitted entirely.
        if(null != vpnInfo) {
            runtimelInfo.append("Host").append(":").append(vpnInfo.getHost()).append("\r\n");
            runtimelInfo.append("Port").append(":").append(vpnInfo.getPort()).append("\r\n");
        } else {
            Log.error(TAG,"getVpnInfo failed,reason:getVpnInfo return null,will:1.no vpn host/port info,vpn launch failed.");
        }

        Map<String, String> dns = ResourceManager.getInstance().getDnsInfo();
        if (null != dns) {
            String value = dns.get("filter");
            if (null != value) {
                runtimelInfo.append("filter").append(":").append(value).append("\r\n");
            }

            value = dns.get("data");
            if (null != value) {
                // colons are replaced by #
                value = value.replace(':', '#');
                // No CRLF follows yet, because ip-to-DNS entries may continue this same data line.
                runtimelInfo.append("data").append(":").append(value);
            }

            NetworkWhiteListParser parser = NetworkWhiteListParser.getInstance();
            List<Map<String, Object>> maps = parser.getIp2Dns();
            for (int i = 0; i < maps.size(); i++) {
                Map<String, Object> entity = maps.get(i);
                for (String itemKey : entity.keySet()) {
                    List<String> ips = (List<String>) entity.get(itemKey);
                    for (int index = 0; index < ips.size(); index++) {
                        String address = ips.get(index);
                        if(value == null ){
                            runtimelInfo.append("data").append(":").append("-1").append("_").append(itemKey).append("_").append(address);
                            value = "";
                        }else {
                            runtimelInfo.append(";-1").append("_").append(itemKey).append("_").append(address);
                        }
                    }
                }
            }
            // Ends the data line. When there was no data and no mapping, this writes an empty
            // line.
            runtimelInfo.append("\r\n");

            // The same variable is reused; the data value it held has already been appended.
            value = dns.get("dnsserver");
            if (null != value) {
                runtimelInfo.append("dnsserver").append(":").append(value).append("\r\n");
            }
        }

        String l3Vpn = system_config.getLinkCipher("L3VPN");
        if (null != l3Vpn) {
            runtimelInfo.append("L3VPN").append(":")
                    .append(l3Vpn).append("\r\n");
        }

        String l3VpnEng = system_config.getEnginValue("L3VPN");
        if (null != l3VpnEng) {
            runtimelInfo.append("L3VPNENG").append(":")
                    .append(l3VpnEng).append("\r\n");
        }

        String value = system_config.getGMVersion();
        if (null != value) {
            runtimelInfo.append("GMVERSION").append(":")
                    .append(value).append("\r\n");
        }

        // SSL and EMMLine are always present as "1" or "0"; EMMLine is always "0" because
        // isEMMLineEnable returns false.
        value = system_config.sslProtocolSupported() ? "1":"0";
        runtimelInfo.append("SSL").append(":").append(value).append("\r\n");

        value = isEMMLineEnable() ? "1":"0";
        runtimelInfo.append("EMMLine").append(":").append(value).append("\r\n");

        String candidates = LineSelectionModel.getInstance().getCandidates();
        // Candidate is the last line and has no trailing CRLF.
        runtimelInfo.append("Candidate").append(":").append(candidates);
        Log.info(TAG,runtimelInfo.toString());
        return runtimelInfo.toString();
    }

    private boolean isEMMLineEnable(){
        return false;
    }

    public String getDnsServerFromJava(){
        List<InetAddress> inetAddressList = new AndroidDnsServer().getDnsServer(mAppContext);
        String dnsServers = "";
        for(InetAddress addr: inetAddressList){
            String entry = addr.getHostAddress();
            if(TextUtils.isEmpty(entry) || entry.startsWith("0.")){
                continue;
            }

            dnsServers += ";"+entry;
        }
        dnsServers = dnsServers.replaceFirst(";", "");
        Log.info(TAG, "getDnsServerFromJava getDnsServer="+ dnsServers);
        return dnsServers;
    }

    private native void nativeStopProxy();
    /**
     * Returns false when the proxy does not start, and onServiceStart reports that to listeners as
     * a disconnect.
     */
    private native boolean nativeStartProxy(int mode, int loginState, String runtime, String path);
    private native int nativeRestartTun();
    private native int nativeSetRunTimeInfo(String key, String value);
    private native void nativeUpdateState(int loginStatus);
    private native void nativeUpdateRclist(List<ResType> list, String vip);
    private native void nativeUpdateAclEnable(int enable);
    private native void nativeUpdateAclist(List<AllowType> list);
    private native void nativeUpdateRuntimeInfo(String vip);
    private native long nativeStartCapturePacket(final String path, final int flag, final long maxBytes, final long maxPackets,boolean isAppend);
    private native int nativeStopCapturePacket(final long handle);
    private native boolean nativeIsCaptureComplete(final long handle);
    /**
     * Public, and called by networkChanged under the singleton's monitor.
     */
    public native void nativeNetworkChanged(boolean connect);
}
