/*
 * Runs a foreground service whose ongoing notification mirrors the VPN status reported by
 * VpnServiceManager, and posts a separate offline tip after repeated reconnect attempts. Status
 * changes from the listener callback, from screen-on broadcasts and from onCreate are posted as
 * MSG_UPDATE_STATUS to a handler on the main looper, so updateVpnStatus and the reconnect counters
 * are only touched on that thread. While the VPN is reconnecting, the handler re-posts
 * MSG_UPDATE_TIME every second to refresh the elapsed-time text. That loop stops when the screen
 * goes off or the status changes. The binder handed to clients only answers updateNotification
 * with true.
 */
package com.garsadex.ssl.miniconnect.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.l3vpn.service.IVpnStatusChangedListener;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class KeepLiveService extends Service implements IVpnStatusChangedListener {

    public static final String TAG = "KeepLiveService";

    /**
     * Id of the foreground status notification; the offline tip uses a different id (18), so both
     * can be shown at once.
     */
    public static final int NOTIFICATION_VPN_STATUS_ID = 17;
    public static final int NOTIFICATION_OFFLINE_TIP_ID = 18;
    /**
     * Reconnect count at which the offline tip appears; updateVpnStatus posts at exactly this
     * count, and processOfflineNotify compares against it.
     */
    public static final int SHOW_OFFLINE_TIPS_RECONNECTING_TIMES = 9;
    Handler mHandler;
    private NotificationManager mNotifyManager;
    /**
     * Written by the screen receiver and read by the listener callback and the handler. It starts
     * true so that updates flow before the first screen broadcast.
     */
    AtomicBoolean mIsScreenOn = new AtomicBoolean(true);
    public static final String NOTIFICATION_CHANNEL_ID = "miniconnect_vpn_status_notification_channelid";
    public static final String NOTIFICATION_CHANNEL_NAME = "VPN状态通知";

    /**
     * elapsedRealtime value when the current reconnect run began; 0 when no run is active.
     */
    private long mReconnectStartTime = 0;
    /**
     * Number of RECONNECTING updates handled in the current run; 0 outside a run.
     */
    private long mReconnectTimes = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Formats a duration in compact units and drops any unit that is zero. For example, 90061000
     * ms is 90061 s, which gives 1d1h1m1s, and 3600000 ms gives 1h. Negative input gives 0s.
     */
    private String transTime(long timeMs) {
        if(timeMs < 0) {
            return "0s";
        }
        long userSec = timeMs / 1000;
        long day = userSec / (24 * 3600);
        long hour = (userSec % (24 * 3600)) / 3600;
        long minute = (userSec % 3600) / 60;
        long sec = userSec % 60;
        StringBuilder sb = new StringBuilder();
        if(day > 0) {
            sb.append(day);
            sb.append("d");
        }
        if(hour > 0) {
            sb.append(hour);
            sb.append("h");
        }
        if(minute > 0) {
            sb.append(minute);
            sb.append("m");
        }
        // Seconds are written whenever no larger unit was, so 0 to 999 ms yields "0s" rather than
        // an empty string.
        if(sec > 0 || sb.length() == 0) {
            sb.append(sec);
            sb.append("s");
        }
        return sb.toString();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.info(TAG, "onCreate," + System.identityHashCode(this));

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // On API 26+ the channel must exist before updateNotify builds a notification for it.
        createNotificationChannel();
        //注册屏幕广播接收
        registerScreenReceiver();

        // Handler messages run on the main thread, which serialises status handling with the
        // screen receiver's callbacks.
        mHandler = new VpnStatusNotifyHandler(this, Looper.getMainLooper());
        Log.info(TAG, "onCreate register listener.");
        VpnServiceManager vpnServiceManager = VpnServiceManager.getInstance();
        // Calls startForeground at once with the current status, before any handler message runs;
        // the reconnect counters are not touched here.
        updateNotify(vpnServiceManager.getVpnStatus());
        vpnServiceManager.registerListener(this);

        // Also routes the current status through the handler, so the counters and the per-second
        // timer start the same way they do for later updates.
        Message msg = mHandler.obtainMessage(VpnStatusNotifyHandler.MSG_UPDATE_STATUS);
        msg.obj = VpnServiceManager.getInstance().getVpnStatus();
        mHandler.sendMessage(msg);
    }

    /**
     * 保活service的Binder
     */
    private final IKeepLiveService.Stub mBinder = new IKeepLiveService.Stub() {
        // Ignores showType, reports success and changes no notification.
        @Override
        public boolean updateNotification(int showType) {
            return true;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * On API 26+ an existing channel has its name and importance reset and is resubmitted;
     * otherwise a new channel is created. Low importance means the notification shows without
     * sound.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = mNotifyManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
        if (channel != null) {
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.setName(NOTIFICATION_CHANNEL_NAME);
            mNotifyManager.createNotificationChannel(channel);
        } else {
            channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(channel);
        }
    }

    /**
     * Screen on forces an immediate status refresh, which restarts the per-second timer if the VPN
     * is still reconnecting. Screen off only clears the flag, so onVpnStatusChanged stops posting
     * and the MSG_UPDATE_TIME loop ends on its next tick.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mIsScreenOn.set(true);
                if(mIsScreenOn.get()) {
                    Message msg = mHandler.obtainMessage(VpnStatusNotifyHandler.MSG_UPDATE_STATUS);
                    msg.obj = VpnServiceManager.getInstance().getVpnStatus();
                    mHandler.sendMessage(msg);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mIsScreenOn.set(false);
            }
        }
    };

    //注册屏幕广播
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at runtime and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mScreenReceiver, intentFilter);
    }

    //反注册屏幕广播
    private void unRegisterScreenReceiver() {
        unregisterReceiver(mScreenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startid) {
        // Keeps the base class's restart behaviour; start intents carry no work for this service.
        return super.onStartCommand(intent, flag, startid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops listener callbacks and screen broadcasts, then drops queued messages so no handler
        // work runs after destruction.
        VpnServiceManager vpnServiceManager = VpnServiceManager.getInstance();
        vpnServiceManager.unregisterListener(this);
        unRegisterScreenReceiver();
        mHandler.removeCallbacksAndMessages(null);
        Log.info(TAG, "onDestroy," + System.identityHashCode(this));
    }

    /**
     * Tracks reconnect runs. The first RECONNECTING update records the start time and sets the
     * count to 1, each later one increments it, and INIT, EXIT, DISCONNECTED or CONNECTED end the
     * run. For example, nine RECONNECTING updates in a row reach a count of 9 and post
     * MSG_PROCESS_NOTIFY_OFFLINE_TIP once.
     */
    public void updateVpnStatus(VpnStatus vpnStatus) {
        switch (vpnStatus) {
            case VPN_STATUS_INIT:
            case VPN_STATUS_EXIT:
            case VPN_STATUS_DISCONNECTED:
                // These states reset the run without posting the tip message, unlike CONNECTED.
                if(mReconnectTimes > 0) {
                    Log.info(TAG, "updateVpnStatus:" + vpnStatus);
                    mReconnectStartTime = 0;
                    mReconnectTimes = 0;
                }
                break;
            case VPN_STATUS_RECONNECTING:
                if(mReconnectTimes == 0) {
                    Log.info(TAG, "updateVpnStatus:" + vpnStatus);
                    mReconnectStartTime = SystemClock.elapsedRealtime();
                    mReconnectTimes = 1;
                } else {
                    mReconnectTimes++;
                    // Uses equality, not >=, so the tip message is posted once per run rather than
                    // on every later attempt.
                    if (mReconnectTimes == SHOW_OFFLINE_TIPS_RECONNECTING_TIMES) {
                        Log.info(TAG, "updateVpnStatus send MSG_PROCESS_NOTIFY_OFFLINE_TIP");
                        mHandler.sendEmptyMessage(VpnStatusNotifyHandler.MSG_PROCESS_NOTIFY_OFFLINE_TIP);
                    }
                }
                break;
            case VPN_STATUS_CONNECTED:
                if(mReconnectTimes > 0) {
                    Log.info(TAG, "updateVpnStatus:" + vpnStatus);
                    mReconnectStartTime = 0;
                    mReconnectTimes = 0;
                    // processOfflineNotify then sees a count of 0 and cancels any offline tip.
                    mHandler.sendEmptyMessage(VpnStatusNotifyHandler.MSG_PROCESS_NOTIFY_OFFLINE_TIP);
                }
                break;
        }
    }

    /**
     * Builds the status notification and makes the service foreground with it; later calls reuse
     * the same id and replace the notification on screen.
     */
    public void updateNotify(VpnStatus vpnStatus) {
        Notification.Builder mNotifyBuilder = null;
        if(Build.VERSION.SDK_INT >= 26) {
            mNotifyBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so sound, vibration and lights are suppressed
            // on the builder itself.
            mNotifyBuilder = new Notification.Builder(this);
            //防止系统声音
            mNotifyBuilder.setVibrate(null);
            mNotifyBuilder.setVibrate(new long[]{0});
            mNotifyBuilder.setSound(null);
            // 设置默认为0，表示不设置呼吸灯里面未0的时候表示不掉用，如果不为0为传入的参数值
            mNotifyBuilder.setLights(Color.TRANSPARENT, 0, 0);
        }

        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mNotifyBuilder.setContentTitle(this.getString(R.string.app_name));
        switch (vpnStatus) {
            case VPN_STATUS_INIT:
                mNotifyBuilder.setContentText(this.getString(R.string.str_vpn_init));
                break;
            case VPN_STATUS_EXIT:
                mNotifyBuilder.setContentText(this.getString(R.string.str_vpn_exit));
                break;
            case VPN_STATUS_DISCONNECTED:
                mNotifyBuilder.setContentText(this.getString(R.string.str_vpn_offline));
                break;
            case VPN_STATUS_RECONNECTING:
                // The first argument is mReconnectTimes/8 + 1 using integer division: counts 0–7
                // show 1, 8–15 show 2, and a count of 9 shows 2. On the handler path,
                // updateVpnStatus runs first, so the start time is already set when the elapsed
                // time is formatted.
                mNotifyBuilder.setContentText(String.format(
                        this.getString(R.string.str_vpn_reconnecting),
                        mReconnectTimes/8 + 1,
                        transTime(SystemClock.elapsedRealtime() - mReconnectStartTime)
                        )
                );
                break;
            case VPN_STATUS_CONNECTED:
                mNotifyBuilder.setContentText(this.getString(R.string.str_vpn_online));
                break;
            // Any other status returns early and leaves the current notification unchanged.
            default:
                return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping opens MainActivity. Both notifications use request code 0 with the same intent,
        // so they share one PendingIntent, which FLAG_UPDATE_CURRENT updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyBuilder.setContentIntent(pendingIntent);
        Notification notification = mNotifyBuilder.build();
        // Repeated calls keep the service in the foreground and update the notification shown
        // under this id.
        startForeground(NOTIFICATION_VPN_STATUS_ID, notification);
    }

    /**
     * Posts the offline tip under its own id through NotificationManager, separately from the
     * foreground status notification.
     */
    public void showOfflineNotify() {
        Log.info(TAG, "showOfflineNotify");
        Notification.Builder mNotifyBuilder = null;
        if (Build.VERSION.SDK_INT >= 26) {
            mNotifyBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            mNotifyBuilder = new Notification.Builder(this);
            // 防止系统声音
            mNotifyBuilder.setVibrate(null);
            mNotifyBuilder.setVibrate(new long[]{0});
            mNotifyBuilder.setSound(null);
            // 设置默认为0，表示不设置呼吸灯里面未0的时候表示不掉用，如果不为0为传入的参数值
            mNotifyBuilder.setLights(Color.TRANSPARENT, 0, 0);
        }
        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mNotifyBuilder.setContentTitle(this.getString(R.string.app_name));
        mNotifyBuilder.setContentText(this.getString(R.string.str_vpn_offline_tip));

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotifyBuilder.setContentIntent(pendingIntent);
        Notification notification = mNotifyBuilder.build();
        mNotifyManager.notify(NOTIFICATION_OFFLINE_TIP_ID, notification);
    }

    public void cancelOfflineNotify() {
        Log.info(TAG, "cancelOfflineNotify");
        mNotifyManager.cancel(NOTIFICATION_OFFLINE_TIP_ID);
    }

    /**
     * Decides from the count at the time the message is handled: at 9 or more the tip is shown;
     * below 9, including 0 after CONNECTED, it is cancelled.
     */
    public void processOfflineNotify() {
        Log.info(TAG, "processOfflineNotify recoonecttimes:" + mReconnectTimes);
        if(mReconnectTimes >= SHOW_OFFLINE_TIPS_RECONNECTING_TIMES) {
            showOfflineNotify();
        } else {
            cancelOfflineNotify();
        }
    }

    /**
     * Listener callback; it only logs and forwards to the handler, so all state changes happen on
     * the main-looper thread.
     */
    @Override
    public void onVpnStatusChanged(VpnStatus vpnStatus, int resultCode) {
        // Limits logging during long reconnect runs: counts 0–2 always log, after that only every
        // hundredth count does.
        if(mReconnectTimes < 3) {
            Log.info(TAG, "onVpnStatusChanged:" + vpnStatus);
        } else if(mReconnectTimes % 100 == 0) {
            Log.info(TAG, "onVpnStatusChanged:" + vpnStatus);
        }
        // With the screen off, changes are dropped entirely, counter updates included; the next
        // screen-on broadcast re-reads the current status.
        if(mIsScreenOn.get()) {
            Message msg = mHandler.obtainMessage(VpnStatusNotifyHandler.MSG_UPDATE_STATUS);
            msg.obj = vpnStatus;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Stops only the per-second refresh loop; status messages still flow.
     */
    @Override
    public void onPermissionRevoke() {
        mHandler.removeMessages(VpnStatusNotifyHandler.MSG_UPDATE_TIME);
    }

    /**
     * Holds the service through a WeakReference, so queued messages do not keep a destroyed
     * service reachable.
     */
    private static class VpnStatusNotifyHandler extends Handler {
        static final int MSG_UPDATE_STATUS = 1;
        static final int MSG_UPDATE_TIME = 2;
        static final int MSG_PROCESS_NOTIFY_OFFLINE_TIP = 3;

        private static final long UPDATE_TIME_DELAY = 1000L;
        private WeakReference<KeepLiveService> mService;
        /**
         * Last status taken from MSG_UPDATE_STATUS; MSG_UPDATE_TIME ticks reuse it to rebuild the
         * notification text.
         */
        private VpnStatus mLastVpnStatus;
        VpnStatusNotifyHandler(KeepLiveService service, Looper looper) {
            super(looper);
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            KeepLiveService service = mService.get();
            if (service == null) {
                Log.error(TAG, "service is null,reason:has destroy.will:may update notification failed.");
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                     mLastVpnStatus = (VpnStatus)msg.obj;
                     service.updateVpnStatus(mLastVpnStatus);
                     service.updateNotify(mLastVpnStatus);

                     // Clearing first keeps at most one tick pending, so repeated status updates
                     // do not stack up timers.
                     removeMessages(MSG_UPDATE_TIME);
                     if(mLastVpnStatus == VpnStatus.VPN_STATUS_RECONNECTING) {
                         sendMessageDelayed(obtainMessage(MSG_UPDATE_TIME), UPDATE_TIME_DELAY);
                     }
                     break;
                case MSG_UPDATE_TIME:
                    service.updateNotify(mLastVpnStatus);
                    removeMessages(MSG_UPDATE_TIME);
                    // The loop continues only while reconnecting with the screen on; otherwise it
                    // waits for the next status update.
                    if(mLastVpnStatus == VpnStatus.VPN_STATUS_RECONNECTING
                            && service.mIsScreenOn.get()) {
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_TIME), UPDATE_TIME_DELAY);
                    }
                    break;
                case MSG_PROCESS_NOTIFY_OFFLINE_TIP:
                    service.processOfflineNotify();
                    break;
                default:
                    break;
            }
        }
    }
}
