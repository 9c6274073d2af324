package com.garsadex.ssl.l3vpn.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.bugreport.logger.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The VpnService that holds the TUN interface. L3vpnController starts it with the launch mode and
 * login state as extras; it hands itself, as an IManager, to VpnServiceManager, which opens and
 * closes the tunnel through it for libsvpnservice.
 */
public class TunnelService extends VpnService {
    private static final String TAG = "TunnelService";
    private static final String EXTRA_NET_TYPE = "vpnservice.launch.nettype";
    private static final String EXTRA_LOGIN_STATE = "vpnservice.launch.loginstate";

    private final Manager mManager = new Manager();
    private ParcelFileDescriptor mTun;

    /** What the service tells its owner. */
    public interface ICallback {
        void onServiceStart(IManager manager, LaunchMode mode, LoginState state);

        void onServiceRevoke(IManager manager);

        void onServiceStop();
    }

    /** What the owner may ask of the service. */
    public interface IManager {
        void closeTunnel();

        boolean protect(int fd);

        ParcelFileDescriptor openTunnel(TunConfig config);
    }

    /**
     * Null once the user has agreed to the VPN; otherwise the intent that asks.
     */
    public static Intent prepare(Context context) {
        return VpnService.prepare(context);
    }

    private static ICallback callback() {
        return VpnServiceManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        LaunchMode mode = LaunchMode.LAUNCH_TYPE_LAST;
        int netType = intent.getIntExtra(EXTRA_NET_TYPE, LaunchMode.LAUNCH_TYPE_LAST.intValue());
        for (LaunchMode m : LaunchMode.values()) {
            if (m.intValue() == netType) {
                mode = m;
            }
        }
        LoginState state = LoginState.LOGIN_STATE_LAST;
        int loginState = intent.getIntExtra(EXTRA_LOGIN_STATE, LoginState.LOGIN_STATE_LAST.intValue());
        for (LoginState s : LoginState.values()) {
            if (s.intValue() == loginState) {
                state = s;
            }
        }
        Log.info(TAG, "start, mode " + mode + ", state " + state);
        callback().onServiceStart(mManager, mode, state);
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        Log.info(TAG, "vpn permission revoked");
        callback().onServiceRevoke(mManager);
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        mManager.closeTunnel();
        callback().onServiceStop();
        super.onDestroy();
    }

    private class Manager implements IManager {

        @Override
        public synchronized void closeTunnel() {
            if (mTun != null) {
                try {
                    mTun.close();
                } catch (IOException e) {
                    Log.warn(TAG, "close tunnel failed: " + e.getMessage());
                }
                mTun = null;
            }
        }

        @Override
        public boolean protect(int fd) {
            return TunnelService.this.protect(fd);
        }

        /**
         * Replaces any open tunnel. Throws IllegalStateException when the system refuses it.
         */
        @Override
        public synchronized ParcelFileDescriptor openTunnel(TunConfig config) {
            try {
                return open(config);
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(e);
            }
        }

        private ParcelFileDescriptor open(TunConfig config) throws UnknownHostException {
            Builder builder = new Builder();
            builder.setSession(config.description);
            builder.setMtu(config.mtu);
            builder.addAddress(InetAddress.getByName(config.virIp), 32);
            if (config.routes != null) {
                for (Pair<String, String> range : config.routes) {
                    addRange(builder, IPRcManager.ipToLong(range.first), IPRcManager.ipToLong(range.second));
                }
            }
            if (config.dnsServer != null) {
                for (String dns : config.dnsServer) {
                    builder.addDnsServer(InetAddress.getByName(dns));
                }
            }
            if (config.whiteList != null) {
                for (String app : config.whiteList) {
                    if (!TextUtils.isEmpty(app)) {
                        try {
                            builder.addAllowedApplication(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.warn(TAG, "app not installed: " + e.getMessage());
                        }
                    }
                }
            }
            if (config.blackList != null) {
                for (String app : config.blackList) {
                    if (!TextUtils.isEmpty(app)) {
                        try {
                            builder.addDisallowedApplication(app);
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.warn(TAG, "app not installed: " + e.getMessage());
                        }
                    }
                }
            }
            closeTunnel();
            mTun = builder.establish();
            if (mTun == null) {
                throw new IllegalStateException("the system refused the tunnel");
            }
            return mTun;
        }
    }

    /**
     * Adds the inclusive range from..to as the fewest CIDR routes.
     */
    static void addRange(Builder builder, long from, long to) throws UnknownHostException {
        while (from <= to) {
            int prefix = 32;
            while (prefix > 0) {
                long size = 1L << (33 - prefix);
                if ((from & (size - 1)) != 0 || from + size - 1 > to) {
                    break;
                }
                prefix--;
            }
            builder.addRoute(InetAddress.getByName(IPRcManager.makeIpStr(from)), prefix);
            from += 1L << (32 - prefix);
        }
    }
}
