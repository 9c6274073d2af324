/*
 * Keeps a VPN session alive and tracks when the server will expire it, by holding a plain TCP
 * connection to the VPN host and exchanging time-query messages on a background thread.
 * startThread reads the host and port from SystemConfiguration and starts a TimeQryTask. That
 * task's loop connects, runs the handshake, then runs mainWork until the link fails, and then
 * connects again. Server replies update mTimeoutTime, may rotate the session id over HTTP, or
 * order a shutdown; status effects are posted to a handler on the main looper. Screen and
 * VPN-status events set mTurboTimes and notify mLock, so the waiting thread probes the server
 * sooner.
 */
package com.garsadex.ssl.service.timeqry;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.l3vpn.service.IVpnStatusChangedListener;
import com.garsadex.ssl.l3vpn.service.L3vpnController;
import com.garsadex.ssl.l3vpn.service.LoginState;
import com.garsadex.ssl.l3vpn.service.LogoutTaskState;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Registered as a VPN status listener from onCreate until onDestroy; bound clients reach it
 * through TimeQryBinder.
 */
public class TimeQryService extends Service implements IVpnStatusChangedListener{
	// 更新会话ID时使用
	private static final String URL_SESSION_CHANGE = "/por/timequery.csp?msg=logout&oldsessid=";

	/**
	 * Broadcast action that restarts the query thread 1.5 s after the broadcast arrives.
	 */
	public final static String ACTION_RESTART_TIMEQRY = "com.garsadex.action.ACTION_RESTART_TIMEQRY";

	// 连接到服务端的IP地址及其端口
	private int mSslPort = 443;
	private String mIpAddr = "";

	private static final String TAG = "TimeQryService";
	private final IBinder mBinder = new TimeQryBinder();

	/**
	 * Absolute deadline in epoch milliseconds. It is set to now plus five minutes when the thread
	 * starts, then to now plus the server's ack timeout on each query reply.
	 */
	private final AtomicLong mTimeoutTime = new AtomicLong();

	private static final long QUERY_INTERVAL_DEFAULT = 1000;
	private static final int QUERY_TIMES_DEFAULT = 10;

	/**
	 * With the defaults, the thread makes up to 10 waits of 1000 ms (about 10 s) between queries,
	 * unless turbo cuts the wait short.
	 */
	private long mQueryInterval = QUERY_INTERVAL_DEFAULT;
	private int mQueryTimes = QUERY_TIMES_DEFAULT;

	// 记录连接中断次数，中断后重连
	private int mInterruptedTimes = 0;

	/**
	 * Milliseconds of connected time summed over closed segments; mStartTime marks the start of
	 * the open segment, or is 0 when no segment is open.
	 */
	private long mTotalTime = 0;

	private long mStartTime = 0;

	// 初始超时时间（毫秒）
	private static final long TIME_QUERY_TIME = 5 * 60 * 1000;

	// 定义消息
	private static final int MSG_RESTART_TIMEQRY_THREAD = 1;

	private static final int MSG_RDB_TIME_CHANGED = 2;

	private static final int MSG_UPDATE_LOGIN_ONLINE = 3;
	private static final int MSG_UPDATE_LOGIN_OFFLINE = 4;
	public static final int MSG_TIMEQRY_START_FAILED = 6;
	public static final int MSG_TIMEQRY_SHUTDOWN = 7;

	private static final long QUERY_INTERVAL_SCREEN_OFF = 10000;
	private static final int QUERY_TIMES_SCREEN_OFF = 3;

	private static final long QUERY_INTERVAL_TURBO_MODE = 4000;

	/**
	 * Counts query rounds since the last successful connect; while mIsUpdate is set it selects
	 * every third round for a type 1 message.
	 */
	private long mTimes = 0;
	private long mErrCount = 0;
	private TimeQryTask mTimeQryTask;
	/**
	 * Read by both loops on the query thread. onCreate, onStart and startThread clear it;
	 * onDestroy sets it.
	 */
	private volatile boolean mIsLogedOut = true;
	private volatile boolean mIsUpdate = false;

	//service线程中持有的时间查询线程
	private volatile Thread mTimeQryThread = null;

	/**
	 * Remaining rounds to probe at the 4000 ms turbo interval. Each successful exchange decrements
	 * it, so it can go below zero; any value of 0 or less means no turbo.
	 */
	private volatile int mTurboTimes = 1;
	private static final int VPN_DISCONNECTED_TURBO_TIMES = 5;
	/**
	 * Monitor that both loops wait on; setTurboTimes and TimeQryTask.stop notify it to cut a wait
	 * short.
	 */
	private final Object mLock = new Object();


	/**
	 * Last local address seen by shouldTurbo, compared on the next call to detect a network
	 * change.
	 */
	private String mPreIp = "";

	// 接收广播，通知重启线程
	private BroadcastReceiver mReStartTimeQryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_RESTART_TIMEQRY.equals(action)) {
				// Several broadcasts in quick succession each schedule a restart; startThread
				// stops any running thread before starting a new one.
				mHandler.sendEmptyMessageDelayed(MSG_RESTART_TIMEQRY_THREAD, 1500);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.info(TAG, "onBind TimeQuery service.");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.info(TAG, "onUnbind TimeQuery service");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.info(TAG, "onRebind TimeQuery service");
	}
	
	/**
	 * The interval is read at the start of each wait phase in mainWork, so new values apply from
	 * the next round.
	 */
	final void updateQueryFrequency(long queryInterval, int queryTimes) {
		mQueryInterval = queryInterval;
		mQueryTimes = queryTimes;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mIsLogedOut = false;
	
		Log.info(TAG, "onCreate TimeQuery service," + System.identityHashCode(this));
		registerTurboReceiver();
		registerVpnStatusChanged();
		registerRestartTimeQry();
	}

	@Override
	public void onDestroy() {
		Log.info(TAG, "onDestroy TimeQuery service," + System.identityHashCode(this));
		mIsLogedOut = true;
		unRegisterTurboReceiver();
		unRegisterVpnStatusChanged();
		unRegisterRestartTimeQry();
		// Receivers and the status listener are removed first, so no callback can set turbo or
		// restart the thread while it is being stopped.
		stopThread();
		super.onDestroy();
	}

	private BroadcastReceiver mTurboReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen on clears turbo; screen off grants one turbo round and wakes the thread at
			// once.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				setTurboMode(false);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				setTurboMode(true);
			}

		}
	};

	private void registerTurboReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mTurboReceiver, filter);
	}

	private void unRegisterTurboReceiver() {
		unregisterReceiver(mTurboReceiver);
	}
	
	private void registerVpnStatusChanged() {
		VpnServiceManager.getInstance().registerListener(this);
	}
	
	private void unRegisterVpnStatusChanged() {
		VpnServiceManager.getInstance().unregisterListener(this);
	}

	@Override
	public void onPermissionRevoke() {

	}

	/**
	 * A reconnecting VPN asks for five fast probe rounds; reaching connected clears turbo.
	 */
	@Override
	public void onVpnStatusChanged(VpnStatus status, int value) {
		switch (status) {
			case VPN_STATUS_RECONNECTING:
				setTurboTimes(VPN_DISCONNECTED_TURBO_TIMES);
				break;
			case VPN_STATUS_CONNECTED:
				setTurboMode(false);
		default:
			break;
		}
		
	}

	// 设置是否周期性发送同步报文
	public void setUpdatePattern(boolean isUpdate) {
		mIsUpdate = isUpdate;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mIsLogedOut = false;
	}

	/**
	 * Synchronized with stopThread, so a start and a stop cannot interleave. Without a host in
	 * VpnInfo no thread starts, and MSG_TIMEQRY_START_FAILED reports the error on the main thread.
	 */
	public synchronized void startThread() {
		Log.info(TAG, "startThread,this hash:" + System.identityHashCode(this));
		SystemConfiguration.VpnInfo vpni = SystemConfiguration.getInstance().getVpnInfo();
		if (vpni != null && ! TextUtils.isEmpty(vpni.getHost())) {
			mIpAddr = vpni.getHost();
			mSslPort = vpni.getPort();
			String twfid = (String) SettingManager.getInstance().get("twfid.twfid");
			Log.info(TAG, String.format(Locale.getDefault(), "onStart TimeQuery service,ip:%s,port:%d", mIpAddr, mSslPort));
			// Any existing thread is stopped first. An old thread still finishing sees that
			// mTimeQryThread is no longer itself and leaves its loops.
			stopThread();
			Log.info(TAG, "TimeQuery start");
			// mainWork forces a single type 1 message whenever this global value is 0, then sets
			// it back to 1. Starting at 1 means no such message is forced at start.
			SettingManager.getInstance().setGlobalValue("timeqry_update", 1);
			mErrCount = 0;
			mIsLogedOut = false;
			mTimeQryTask = new TimeQryTask();
			mTimeQryThread = new Thread(mTimeQryTask, String.format("TimeQry [%s]", twfid));
			mTimeQryThread.start();
			Log.info(TAG, "TimeQryThread Started thread id:" + mTimeQryThread.getId());
		} else {
			Log.warn(TAG, "can out find service VpnInfo or ip address is empty, logout");
			mHandler.sendEmptyMessage(MSG_TIMEQRY_START_FAILED);
		}
	}

	/**
	 * Clearing mTimeQryThread before interrupting makes the identity check in both loops fail.
	 * stop() then sets the task's own flag and notifies mLock, so a thread blocked in a wait wakes
	 * promptly.
	 */
	public synchronized void stopThread() {
		Log.info(TAG, "stopThread,this hash:" + System.identityHashCode(this));
		if (mTimeQryThread != null && mTimeQryThread.isAlive()) {
			Log.info(TAG, "interrupt TimeQuery thread id:" + mTimeQryThread.getId());
			Thread store = mTimeQryThread;
			mTimeQryThread = null;
			if (store != null) {
				store.interrupt();
			}
			mTimeQryTask.stop();
			mTimeQryTask = null;
		}
	}

	/**
	 * Returns total connected time in milliseconds. After a failed exchange, only closed segments
	 * count until a reply arrives again. Otherwise the open segment is added: for example, 60000
	 * ms stored plus a segment started 5000 ms ago gives 65000.
	 */
	public long getDuration() {
		if (mInterruptedTimes >= 1) {
			return mTotalTime;
		} else {
			if (mStartTime > 0) {
				return mTotalTime + (System.currentTimeMillis() - mStartTime);
			} else {
				return mTotalTime;
			}
		}
	}

	public void setTurboMode(boolean isTurbo) {
		setTurboTimes(isTurbo ? 1 : 0);
	}

	/**
	 * 设置加速Turbo模式的次数，一旦大于0，以加速间隔探测服务器存活
	 *
	 * @param times 加速Turbo模式的次数
	 */
	private void setTurboTimes(int times) {
		// The count is stored and waiters are woken under mLock, so a thread waiting in mainWork
		// re-checks shouldTurbo at once.
		synchronized (mLock) {
			mTurboTimes = times;
			if (mTurboTimes > 0) {
				// 唤醒可能在mainWork中阻塞的线程
				synchronized (mLock) {
					mLock.notifyAll();
				}
			}
		}
	}

	/**
	 * 连接时间查询服务器
	 *
	 * @return 成功建立的连接
	 */
	private Socket connectToServer() {
		// connect to ssl vpn
		Log.info(TAG, "try to connect %s:%d", mIpAddr, mSslPort);
		Socket socket = null;
		try {
			socket = new Socket();
			// The connect timeout is 8000 ms. The socket is returned only after
			// handShakeWithService succeeds, and that moment starts a new connected-time segment.
			socket.connect(new InetSocketAddress(mIpAddr, mSslPort), 8000);
			if (handShakeWithService(socket)) {
				mStartTime = System.currentTimeMillis();
				Log.info(TAG, "connect vpn success, %s:%d", mIpAddr, mSslPort);
				return socket;
			}
			// Closed here when the handshake is refused, and in the catch on any exception, so a
			// null result never leaves an open socket behind.
			closeSocketQuietly(socket);
		} catch (Exception e) {
			closeSocketQuietly(socket);
			Log.warn(TAG, "fail to connect [%s:%d], connect again later.", mIpAddr, mSslPort, e);
		}

		return null;
	}

	/**
	 * 以服务器时间为准，通过时间查询更新超时时间
	 *
	 * @param socket 建立的连接
	 */
	private void mainWork(Socket socket) throws TimeQryException {
		final ClientMessage sndBuf = new ClientMessage();
		final ServerMessage rcvBuf = new ServerMessage();

		Thread curThread = Thread.currentThread();
		
		// The loop ends normally only when logged out, interrupted, or replaced by a newer thread,
		// which leads to the TimeQryException at the bottom. Failures inside the loop return
		// instead, so runTimeQry reconnects.
		while (!mIsLogedOut && ! curThread.isInterrupted() && curThread == mTimeQryThread) {
			mTimes ++;
			SettingManager sm = SettingManager.getInstance();
			String twfid = (String) sm.get("twfid.twfid");
			Integer tqu = (Integer) sm.getGlobalValue("timeqry_update");

			// 默认发送type = 3异步报文
			int type = 3;
			
			// 每隔两次发送一次同步报文
			if (mIsUpdate) {
				// mTimes starts at 0 after each connect and is incremented before this check, so
				// rounds 3, 6, 9 and so on send type 1 while mIsUpdate is true.
				if (mTimes % 3 == 0) {
					type = 1;
				}
			}

			// timeqry_update为0时，发送一次同步报文
			if (null != tqu && tqu == 0) {
				sm.setGlobalValue("timeqry_update", 1);
				type = 1;
			}
			
			// Without a session id nothing is sent; returning lets runTimeQry close this socket
			// and connect again.
			if (TextUtils.isEmpty(twfid)) {
				return;
			}
			
			// The timestamp is in whole seconds since the epoch.
			byte[] mBuf = sndBuf.pack(type, (int)(System.currentTimeMillis()/1000), twfid.getBytes());
			// 收发失败判断为服务器超时，需要重连
			// 收到服务器回复，则更新超时时间
			try {
				send(socket, mBuf);
				recv(socket, rcvBuf);
				if (mInterruptedTimes > 0) { //recover from mobile service interrupted
					mStartTime = System.currentTimeMillis();
				}
				mTurboTimes --;    // 加速探测次数减1
				mInterruptedTimes = 0;
			} catch (TimeQryException tqe) {
				// Both failure branches fold the open segment into mTotalTime and zero mStartTime,
				// so getDuration stops counting until a reply arrives. Read timeouts from the 8000
				// ms socket timeout are not TimeQryException, so they land in the second branch.
				mInterruptedTimes ++;
				if (mStartTime > 0) {
					mTotalTime += System.currentTimeMillis() - mStartTime;
				}
				mStartTime = 0;
				Log.warn(TAG, " data package Exception, reconnect.", tqe);
				return;
			} catch (Exception e) {
				Log.debug(TAG, "fail to send or recv", e);
				mInterruptedTimes ++;
				Log.info(TAG, "connect interrupt, timer:" + mInterruptedTimes);
				if (mStartTime > 0) {
					mTotalTime += System.currentTimeMillis() - mStartTime;
				}
				mStartTime = 0;
				Log.warn(TAG, " interrupt time over max time, reconnect.");
				return;
			}

			try {
				if (0 == mInterruptedTimes) {
					// A reply that handleServerMsg rejects, such as a shutdown or a non-positive
					// timeout, ends this connection.
					if (! handleServerMsg(socket, rcvBuf)) {
						return;
					}

					// ACK_CONNEC also skips the wait, so the next query goes out at once.
					if (TQProtocol.AckMessageType.ACK_NEWSESSION.intValue() == rcvBuf.getType()
							|| TQProtocol.AckMessageType.ACK_CONNEC.intValue() == rcvBuf.getType()) {
						// 如果是回复ack new session消息，直接进行下一轮时间查询
						continue;
					}
	
					// 定时检查服务器存活
					try {
						// The interval is fixed for this round: 4000 ms if turbo is already due,
						// otherwise mQueryInterval. A turbo request or network change noticed
						// after any single wait breaks out early.
						long interval = shouldTurbo() ? 
								QUERY_INTERVAL_TURBO_MODE : mQueryInterval;

						// 最多等待mQueryTimes个间隔
						for (int i = mQueryTimes; i > 0; i--) {
							// 侦听阻塞唤醒事件，提高灵敏性，不完全依赖超时唤醒
							synchronized (mLock) {
								mLock.wait(interval);
							}
							// 需要加速时立刻进入下一轮，上报探测服务器存活
							if (shouldTurbo()) {
								break;
							}
						}
					} catch (InterruptedException e) {
						Log.warn(TAG, "Thread InterruptedException.");
						return;
					}
				}
			} catch (TimeQryException tqe) {
				Log.warn(TAG, "Check msg head failed,reconnect.", tqe);
				return;
			}
		} 
		
		// runTimeQry treats this exception as a normal end and then re-checks its own loop
		// condition.
		throw new TimeQryException("Time out exception!");
	}

	/**
	 * Returns true while turbo rounds remain. Otherwise it takes the first address that is neither
	 * loopback nor link-local, on an up interface other than tun0 and lo. It returns true when
	 * that address differs from a non-empty previous address. Each call stores the address found
	 * (or an empty string) in mPreIp, so one change triggers turbo only once. Enumeration errors
	 * are ignored and leave mPreIp as it was.
	 */
	private boolean shouldTurbo() {
		boolean exist = mTurboTimes > 0;
		if (!exist) {
			// get local ip address
			String nowIp = "";
			try {
				Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
				while (("".equals(nowIp)) && (nis.hasMoreElements())) {
					NetworkInterface ni = nis.nextElement();
					// skip tun0, lo and interfaces that are down
					if ("tun0".equals(ni.getName()) || "lo".equals(ni.getName()) ||!ni.isUp()) {
						continue;
					}

					for (Enumeration<InetAddress> inets = ni.getInetAddresses(); ("".equals(nowIp)) && inets.hasMoreElements();) {
						InetAddress ia = inets.nextElement();
						if (ia.isLoopbackAddress() || ia.isLinkLocalAddress()) {
							continue;
						}
						nowIp = ia.getHostAddress().toString();
						if (!("".equals(nowIp)) && !("".equals(mPreIp)) && !(mPreIp.equals(nowIp))) {
							Log.debug(TAG, "preIp=" + mPreIp + " nowIp=" + nowIp);
							exist = true;
							break;
						}
					}
				}

				mPreIp = nowIp;
			} catch (Exception e) {

			}
		}

		return exist;
	}

	/**
	 * Runs the opening exchange in fixed order: a handshake request carrying the session id, a
	 * fixed-size server header, the client ack, a type 4 message, then one server reply judged by
	 * handleServerMsg. Any exception, including one from a null session id, closes the socket and
	 * returns false.
	 */
	private boolean handShakeWithService(Socket socket) {
		boolean ret;
		try {
			SettingManager sm = SettingManager.getInstance();
			String twfid = (String) sm.get("twfid.twfid");
			send(socket,TQProtocol.fetchHandshakeReqV3(twfid.getBytes()));

			// The header is read into a cloned array, so the array returned by
			// fetchServerFixHeaderV3 is never written.
			byte[] mBuf = TQProtocol.fetchServerFixHeaderV3().clone();
			recv(socket, mBuf);

			mBuf = TQProtocol.fetchClientAckV3();
			send(socket,mBuf);

			ClientMessage buf = new ClientMessage();
			mBuf =buf.pack(4, (int)(System.currentTimeMillis()/1000), twfid.getBytes());   // 同步

			send(socket,mBuf);

			ServerMessage rcv = new ServerMessage();
			recv(socket, rcv);

			ret = handleServerMsg(socket, rcv);

		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.warn(TAG, "failed to exception.", e);
			return false;
		}

		if (!ret) {
			return false;
		}

		return true;
	}

	/**
	 * 向给定Socket发送数据
	 * 
	 * @param socket 已建立的连接
	 * @param buf 待发送的数据
	 * @throws IOException
	 */
	private static void send(Socket socket, byte buf[]) throws IOException {
		OutputStream output = socket.getOutputStream();

		output.write(buf);
		output.flush();
	}

	/**
	 * 从给定Socket接收数据，填充到给定数组
	 * 
	 * @param socket 已建立的连接
	 * @param buf 接收的数据将被填充到此数组
	 * @return 接收到的数据的长度
	 * @throws TimeQryException, IOException
	 */
	private static int recv(Socket socket, byte[] buf) throws TimeQryException, IOException {
		// Blocks until the whole array is filled, with each read waiting at most 8000 ms. End of
		// stream raises IOException, and on success the result always equals buf.length.
		int totalCount = 0;
		int count;
		if (buf == null) {
			throw new TimeQryException("Parameter invalid!");
		}

		socket.setSoTimeout(8000);
		int len = buf.length;
		while (totalCount < len) {
			count = socket.getInputStream().read(buf, totalCount, len - totalCount);
			if (count == -1){
				throw new IOException("Socket is closed!");
			} else {
				totalCount += count;
			}
		}
		return totalCount;
	}

	/**
	 * 从给定Socket接收数据，填充到给定消息结构
	 * 
	 * @param socket 已建立的连接
	 * @param msg 接收的数据将被填充到此消息结构
	 * @return 接收到的消息长度
	 * @throws TimeQryException
	 * @throws IOException
	 */
	private static int recv(Socket socket, ServerMessage msg) throws TimeQryException, IOException {
		// Reads a fixed 60-byte header, checks it with checkHead, then reads a body whose length
		// is the 4-byte value at offset 56. The body must fit in the rest of the array: with an
		// array of 60 + N bytes, any length from 0 to N is accepted, and the result is 60 plus
		// that length.
		socket.setSoTimeout(8000);
		byte[] head = msg.toArray();
		int headLen = 60;
		int recvCount = 0;
		while (recvCount < headLen) {
			int count = socket.getInputStream().read(head, recvCount, headLen - recvCount);
			if (count == -1){
				throw new IOException("Socket is closed!");
			} else {
				recvCount += count;
			}
		}
		if (! msg.checkHead()) {
			throw new TimeQryException("Time query invalid packet!");
		}
		int bodyLen = FormatTransfer.hBytesToInt(head, 56, 4);
		if (bodyLen < 0 || bodyLen > head.length - headLen) {
			throw new TimeQryException("Time query invalid packet!");
		}
		if (bodyLen != 0) {
			socket.setSoTimeout(8000);
			recvCount = 0;
			while (recvCount < bodyLen) {
				int count = socket.getInputStream().read(head, headLen + recvCount, bodyLen - recvCount);
				if (count == -1){
					throw new IOException("Socket is closed!");
				} else {
					recvCount += count;
				}
			}
		}
		int total = headLen + bodyLen;
		return total;
	}

	/**
	 * 处理服务器消息
	 * 
	 * @param socket 已建立的连接
	 * @param rcv 接收的数据
	 * @return true-消息处理成功并继续，false-消息处理失败或要求结束服务
	 * @throws TimeQryException
	 */
	private boolean handleServerMsg(Socket socket, ServerMessage rcv) throws TimeQryException {
		// Returns false for a shutdown or a non-positive timeout, which ends the current
		// connection; other types are logged and accepted.
		if (!rcv.checkHead()) {
			throw new TimeQryException("Check msg head failed!");
		}
		TQProtocol.AckMessageType type = TQProtocol.AckMessageType.valueOf(rcv.getType());
		Log.info(TAG, "Get ack message type:" + type.name());
		switch (type) {
			case ACK_CONNEC:
				Log.info(TAG, "connect server success, serv = %s:%d", mIpAddr, mSslPort);
				break;
			case ACK_QUERY_EXT:
			case ACK_QUERY:
				int timeout = rcv.getAckTimeout();
				if (timeout > 0) {
					long now = System.currentTimeMillis();
					// The seconds value is widened to long before scaling; for example, 300 gives
					// now plus 300000 ms.
					mTimeoutTime.set(timeout * 1000L + now);
					Log.info(TAG, "update time to %d, now is %d, ack timeout is %d.", mTimeoutTime.get(), now, timeout);
				} else {
					Log.warn(TAG, "time not right, time is %d.", timeout);
					return false;
				}
				break;
			case ACK_SHUTDOWN:
				Log.info(TAG, "recv a shutdown command.");
				// Shutdown handling runs on the main looper, where the handler reports the status
				// and logs out.
				mHandler.sendEmptyMessage(MSG_TIMEQRY_SHUTDOWN);
				return false;
			case ACK_NEWSESSION:
				Log.info(TAG, " update session.");
				updateSession(rcv);
				break;
			case ACK_UPDATE:
				Log.debug(TAG, " update time ok.");
				break;
			default:
				Log.warn(TAG, "unkown type = %d.", type);
		}
		return true;
	}

	/**
	 * 更新会话ID
	 * 
	 * @param msg 接收到的来自服务器的消息，包含新会话ID
	 */
	private void updateSession(ServerMessage msg) {
		// Switches to the session id sent by the server. It reports offline, logs the old session
		// out over HTTP, and commits the new id only if no one changed it meanwhile. A failed
		// logout requests a turbo round so the server is queried again soon. The status then stays
		// offline, because ONLINE is only sent at the end.
		SettingManager settingManager = SettingManager.getInstance();
		String oldTwfid = (String) settingManager.get("twfid.twfid");
		String newSession = msg.getSession();
		Log.info(TAG, "try update session from %s -> %s", getShortTwfId(oldTwfid), getShortTwfId(newSession));
		mHandler.sendEmptyMessage(MSG_UPDATE_LOGIN_OFFLINE);

		String host = (String) settingManager.getGlobalValue("global_host");
		if (!logoutOldSession(host, oldTwfid, newSession)) {
			Log.warn(TAG, "logout old session failed, try query again");
			setTurboMode(true);
			return;
		}

		// The id is read again after the HTTP call, so a session set elsewhere during the logout
		// is not overwritten.
		if (TextUtils.equals(oldTwfid, (CharSequence) settingManager.get("twfid.twfid"))) {
			Log.info(TAG, "logout out session finished, commit new session");
			HttpConnect httpConn = new HttpConnect();
			httpConn.setCookie(host, "TWFID", newSession);
			httpConn.setCookie(host, "MOBILETWFID", newSession);
			settingManager.set("twfid.twfid", newSession);
			GarsadexAuthForward.getInstance().nSetTwfid(newSession);
		} else {
			Log.warn(TAG, "session updated by other people during logging out old session");
		}
		mHandler.sendEmptyMessage(MSG_UPDATE_LOGIN_ONLINE);
	}

	private boolean logoutOldSession(String host, String oldSession, String newSession) {
		final String paramIndex = "&allocateVip=1";
		// For an old id "abc", the URL is host +
		// "/por/timequery.csp?msg=logout&oldsessid=abc&allocateVip=1", sent with the new id in
		// both cookies.
		String url = host + URL_SESSION_CHANGE + oldSession + paramIndex;
		SystemConfiguration sysConf = SystemConfiguration.getInstance();
		String authCipher = sysConf.getAuthCipher();
		long gmMode = sysConf.getGMMode();

		HttpConnect httpConn = new HttpConnect();
		httpConn.setCookie(host, "TWFID", newSession);
		httpConn.setCookie(host, "MOBILETWFID", newSession);
		try {
			// response: logout=done, otherwise failed
			String response = httpConn.requestStringWithURL(url, null, "POST", authCipher, gmMode);
			// Only the exact body "logout=done" counts as success. Any other body resets the
			// shared cookies, and an SFException just leads to false.
			if (TextUtils.equals(response, "logout=done")) {
				return true;
			} else {
				HttpConnect.initializeCookies();
				Log.warn(TAG, "logout old session get unexpected response: " + response);
			}
		} catch (SFException e) {
			Log.error(TAG, "logout old session failed", e);
		}

		return false;
	}

	private void registerRestartTimeQry() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESTART_TIMEQRY);
		registerReceiver(mReStartTimeQryReceiver, filter);
	}

	private void unRegisterRestartTimeQry() {
		unregisterReceiver(mReStartTimeQryReceiver);
	}

	/**
	 * Runs on the main looper, so status updates and restarts posted from the query thread execute
	 * on the main thread.
	 */
	MyHandler mHandler = new MyHandler(Looper.getMainLooper(), this);

	// 因服务内部类需要引用服务中方法作为回调，故改用这种方式来使用handler，防止内存泄露
	static class MyHandler extends Handler {

		private WeakReference<TimeQryService> ref;

		public MyHandler(Looper looper, TimeQryService service) {
			super(looper);
			ref = new WeakReference<TimeQryService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the restart case uses the service, so the other cases still run after the
			// service has been collected.
			TimeQryService service = ref.get();
			switch (msg.what) {
				case MSG_RESTART_TIMEQRY_THREAD:
					if (service != null) {
						service.startThread();
					}
					break;
				case MSG_UPDATE_LOGIN_ONLINE:
					GarsadexAuthForward.getInstance().setL3vpnLocalStatus(12);
					L3vpnController.getInstance().updateVpnServiceState(LoginState.LOGIN_STATE_ONLINE);
					break;
				case MSG_UPDATE_LOGIN_OFFLINE:
					GarsadexAuthForward.getInstance().setL3vpnLocalStatus(13);
					L3vpnController.getInstance().updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
					break;
				case MSG_TIMEQRY_START_FAILED:
					GarsadexAuthForward.getInstance().setL3vpnLocalStatus(13);
					L3vpnController.getInstance().sendStatusChangedMessage(ReasonCode.STATUS_VPNINFO_ERROR.value());
					break;
				case MSG_TIMEQRY_SHUTDOWN:
					Log.info(TAG, "receive shutdown command");
					GarsadexAuthForward.getInstance().setL3vpnLocalStatus(13);
					L3vpnController.getInstance().sendStatusChangedMessage(ReasonCode.STATUS_SERVICE_SHUTDOWN.value());
					L3vpnController.getInstance().svpnLogout(LogoutTaskState.LogoutType.SVR_CMD_LOGOUT);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 返回TimeQryService 引用，以便调用TimeQryService提供的接口
	 *
	 */
	public class TimeQryBinder extends Binder {
		public TimeQryService getService() {
			return TimeQryService.this;
		}
	}

	/**
	 * Body of the query thread. mIsInterrupt is the task's own stop flag, checked in runTimeQry's
	 * loop and after each failed connect or mainWork exit.
	 */
	private class TimeQryTask implements Runnable {
		private volatile boolean mIsInterrupt= false;

		@Override
		public void run() {
			Log.info(TAG, "run thread id:" + Thread.currentThread().getId());
			runTimeQry();
			Log.info(TAG, "run over thread id:" + Thread.currentThread().getId());
		}

		public void stop() {
			mIsInterrupt = true;
			synchronized (mLock) {
				mLock.notify();
			}
		}
		/**
		 * 子线程中开始和服务器保持心跳
		 */
		private void runTimeQry() {
			Log.debug(TAG, " time query thread started.");
			Thread curThread = Thread.currentThread();

			// Once TQ logged in successfully, this value will adjust according to server time.
			mTimeoutTime.set(System.currentTimeMillis() + TIME_QUERY_TIME);
			
			while (!mIsLogedOut && curThread == mTimeQryThread
					&& !curThread.isInterrupted() && !mIsInterrupt) {
				// 登录失败情况
				Socket socket = connectToServer();
				if (socket == null) {
					Log.info(TAG, "connectToServer failed.");
					if (mIsInterrupt) {
						Log.warn(TAG, "Thread is interrupt, will exit.");
						return;
					}
					
					// After a failed connect it waits up to RECONNECT_INTERVAL_DEFAULT (8000 ms)
					// on mLock, so stop or a turbo request can end the wait early. An interrupt
					// here is swallowed, and the loop condition decides whether to continue.
					mErrCount++;
					//重连
					try {
						synchronized (mLock) {
							mLock.wait(RECONNECT_INTERVAL_DEFAULT);
						}
					} catch (InterruptedException e) {
						
					}
					continue;
				}
				//登录成功情况
				mErrCount = 0;
				mTimes = 0;
				try {
					mainWork(socket);
				} catch (TimeQryException e) {
					if (mIsInterrupt) {
						Log.warn(TAG, "Thread is interrupt");
						return;
					}
					Log.info(TAG, " time query main work return, time out or logout!", e);
				} finally {
					closeSocketQuietly(socket);
				}
			}
			
			Log.debug(TAG, " time query thread stopped.");
			// Reached only when the loop condition fails; the early returns taken after stop()
			// skip stopSelf.
			stopSelf();
		}
	}

	private static final long RECONNECT_INTERVAL_DEFAULT = 8000;

	private static void closeSocketQuietly(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// exception ignored
			}
		}
	}
	
	/**
	 * For logs, keeps only the first 8 characters of a session id, or gives "null" or "empty".
	 */
	private static String getShortTwfId(String session) {
		if (session == null) {
			return "null";
		} else if (session.length() == 0) {
			return "empty";
		} else {
			return session.substring(0, Math.min(8, session.length()));
		}
	}
}
