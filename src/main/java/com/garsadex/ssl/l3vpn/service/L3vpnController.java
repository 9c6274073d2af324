/*
 * Coordinates the L3VPN side of a login session as a single shared instance. register supplies the
 * activity, handler and context. initL3VPNService loads the twfid, the login-auth config, the conf
 * data and the resource list from GarsadexAuthForward. startVPNBusiness then either starts
 * TunnelService directly or first asks the activity for VPN consent. Tunnel status reports arrive
 * through onVpnStatusChanged and become Handler messages. A bound TimeQryService runs a query
 * thread that starts after binding and stops on shutdown or logout. Logout runs on a background
 * AsyncTask whose start and finish callbacks update mLogoutTaskState and then clear cookies,
 * settings and the binding.
 */
package com.garsadex.ssl.l3vpn.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.AsyncTask.AsyncResult;
import com.garsadex.ssl.common.AsyncTask.AsyncTaskCallback;
import com.garsadex.ssl.common.AsyncTask.AsyncTaskState;
import com.garsadex.ssl.common.AsyncTask.AsyncTaskType;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.miniconnect.MiniConnectApplication;
import com.garsadex.ssl.miniconnect.services.KeepLiveService;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.timeqry.TimeQryService;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.lang.ref.WeakReference;

public class L3vpnController
  extends AsyncTaskCallback
  implements IVpnStatusChangedListener
{
  private static final String TAG = "L3vpnController";
  private static L3vpnController instance;
  /**
   * Static, so every send*Message method posts to the handler from the most recent register call;
   * it must be set before any message is sent.
   */
  private static Handler mHandler;
  /**
   * Tracks logout progress: TASK_PRE_EXECUTED when svpnLogout begins, TASK_STARTED and
   * TASK_FINISHED from the task callbacks, plus the requested logout type.
   */
  private LogoutTaskState mLogoutTaskState;
  private Context mContext;
  private VpnServiceManager mL3vpnManager;
  /**
   * Held weakly so the long-lived controller does not keep the activity alive; startVPNBusiness
   * needs it only to launch the consent screen.
   */
  private WeakReference<Activity> mActivity;
  /**
   * Set in onServiceConnected and cleared on disconnect or unbind. While it is null, the
   * time-query methods only log an error.
   */
  private TimeQryService mTimeQueryservice;
  private ServiceConnection mTimeQryServiceConnection;
  
  /**
   * Private so the holder class creates the only instance; the logged hash identifies that
   * instance in logs.
   */
  private L3vpnController()
  {
    this.mActivity = null;
    this.mContext = null;
    this.mTimeQueryservice = null;
    this.mTimeQryServiceConnection = null;
    this.mLogoutTaskState = new LogoutTaskState();
    Log.info("L3vpnController", "L3vpnController hash:" + System.identityHashCode(this));
  }
  
  public static L3vpnController getInstance()
  {
    return L3vpnController.L3vpnControllerHolder.INSTANCE;
  }
  
  /**
   * Must run before the init, start and logout methods, since they use the context, the handler
   * and the VpnServiceManager set here. It also registers this object as the manager's status
   * listener.
   */
  public void register(Activity authActivity, Handler handler)
  {
    this.mActivity = new WeakReference(authActivity);
    mHandler = handler;
    // The application context is kept instead of the activity so it stays usable after the
    // activity is gone.
    this.mContext = authActivity.getApplicationContext();
    
    this.mL3vpnManager = VpnServiceManager.getInstance();
    this.mL3vpnManager.registerListener(this);
  }
  
  /**
   * Runs the four steps in order and stops at the first failure. Steps that already succeeded keep
   * their effect on settings, cookies and parsed configuration.
   */
  public boolean initL3VPNService()
  {
    if (!initVpnConf()) {
      return false;
    }
    if (!initLoginAuthConf()) {
      return false;
    }
    if (!initConf()) {
      return false;
    }
    if (!initResource()) {
      return false;
    }
    Log.info("L3vpnController", "initL3VPNService success!");
    return true;
  }
  
  private boolean initVpnConf()
  {
    SettingManager setting = SettingManager.getInstance();
    String twfid = GarsadexAuthForward.getInstance().nGetTwfid();
    if (TextUtils.isEmpty(twfid))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, twfid is empty");
      return false;
    }
    // The session id is stored in settings and set as both the TWFID and the MOBILETWFID cookie
    // for the global host, so later HTTP requests to that host carry it.
    setting.set("twfid.twfid", twfid);
    String globalHost = (String)SettingManager.getInstance().getGlobalValue("global_host");
    
    HttpConnect httpConnect = new HttpConnect();
    httpConnect.setCookie(globalHost, "TWFID", twfid);
    httpConnect.setCookie(globalHost, "MOBILETWFID", twfid);
    Log.info("L3vpnController", "init l3vpn twfid success");
    return true;
  }
  
  private boolean initLoginAuthConf()
  {
    String loginAuthConf = GarsadexAuthForward.getInstance().nGetResultProperty("result.loginAuth.key");
    if (TextUtils.isEmpty(loginAuthConf))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, login auth conf is empty");
      return false;
    }
    if (!SystemConfiguration.getInstance().parse(2, loginAuthConf))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, login auth conf parse failed");
      return false;
    }
    Log.info("L3vpnController", "init l3vpn login auth conf success");
    return true;
  }
  
  private boolean initConf()
  {
    String conf = GarsadexAuthForward.getInstance().nGetResultProperty("result.conf.key");
    if (TextUtils.isEmpty(conf))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, conf.csp info is empty");
      return false;
    }
    if (!SystemConfiguration.getInstance().parse(3, conf))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, parse conf.csp info failed");
      return false;
    }
    Log.info("L3vpnController", "init l3vpn conf.csp info success");
    return true;
  }
  
  private boolean initResource()
  {
    String resource = GarsadexAuthForward.getInstance().nGetResultProperty("result.rclist.key");
    if (TextUtils.isEmpty(resource))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, resource info is empty");
      return false;
    }
    if (!ResourceManager.getInstance().parseRcXml(resource))
    {
      Log.info("L3vpnController", "init l3vpn conf failed, parse resource info failed");
      return false;
    }
    Log.info("L3vpnController", "init l3vpn parse resource info success");
    return true;
  }
  
  /**
   * Synchronized on the same monitor as svpnLogout, so a shutdown and a logout never run their
   * thread stop and state changes at the same time.
   */
  public synchronized void respondShutdown()
  {
    stopTimeQryThread();
    setShutDownStatus(true);
  }
  
  /**
   * The flag is stored first. The tunnel service is then restarted in the offline login state
   * whichever value is passed. A stored true is what lets a later code-35 disconnect trigger a
   * relogin.
   */
  public void setShutDownStatus(boolean flag)
  {
    SettingManager.getInstance().setGlobalValue("shutdown_state", Boolean.valueOf(flag));
    updateVpnServiceState(LoginState.LOGIN_STATE_OFFLINE);
  }
  
  /**
   * Each message goes to the handler given to register, which reads what, arg1 and arg2.
   */
  private void sendLogoutMessage()
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = 3;
    
    msg.arg2 = 17;
    Log.info("L3vpnController", "L3vpn send logout message.");
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  public void sendStatusChangedMessage(int nTunnelStatus)
  {
    Message msg = new Message();
    msg.what = 8;
    msg.arg1 = 7;
    msg.arg2 = nTunnelStatus;
    Log.info("L3vpnController", "L3vpn send status changed message. reasonCode: " + nTunnelStatus);
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  private void sendNormalMessage(int nTunnelStatus)
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = nTunnelStatus;
    Log.info("L3vpnController", "L3vpn send normal message. result: " + nTunnelStatus);
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  private void sendRebootMessage(String strReason)
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = -6;
    Log.error("L3vpnController", strReason);
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  private void sendErrorMessage(String strReason)
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = -3;
    Log.error("L3vpnController", strReason);
    mHandler.sendMessage(msg);
  }
  
  /**
   * The message always carries arg1 2 and arg2 100, whatever nTunnelStatus is passed.
   */
  public void sendTunnelOKMessage(int nTunnelStatus)
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = 2;
    msg.arg2 = 100;
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  private void sendReloginMessage()
  {
    Message msg = new Message();
    msg.what = 6;
    Log.info("L3vpnController", "L3vpn send relogin message.");
    mHandler.sendMessage(msg);
  }
  
  public static void quit()
  {
    instance = null;
  }
  
  public boolean isIsolationEnable()
  {
    return SystemConfiguration.getInstance().isIsolationEnable();
  }
  
  public boolean startVpnService(Context context)
  {
    // The initial value is always replaced: isolation mode when SystemConfiguration enables it,
    // otherwise plain VPN mode.
    LaunchMode nettype = LaunchMode.LAUNCH_TYPE_LAST;
    if (isIsolationEnable()) {
      nettype = LaunchMode.NET_TYPE_ISOLATION;
    } else {
      nettype = LaunchMode.NET_TYPE_VPN;
    }
    return startVpnService(context, nettype, LoginState.LOGIN_STATE_ONLINE);
  }
  
  /**
   * A non-null intent from prepare is treated as missing VPN permission and throws
   * IllegalStateException, so the consent flow must be finished first. Past that check this always
   * returns true, and TunnelService receives the launch mode and login state as int extras.
   */
  private boolean startVpnService(Context context, LaunchMode intType, LoginState loginState)
  {
    Intent intent = this.mL3vpnManager.prepare(context);
    if (intent != null) {
      throw new IllegalStateException("vpnservice permission is not enable, please request permission.");
    }
    // The switch only logs; both states lead to the same startService call.
    switch (loginState)
    {
    case LOGIN_STATE_ONLINE: 
      Log.info("L3vpnController", "LOGIN_STATE_ONLINE");
      break;
    case LOGIN_STATE_OFFLINE: 
      Log.info("L3vpnController", "LOGIN_STATE_OFFLINE");
    }
    Intent vpnServiceIntent = new Intent(context, TunnelService.class);
    vpnServiceIntent.putExtra("vpnservice.launch.nettype", intType.intValue());
    vpnServiceIntent.putExtra("vpnservice.launch.loginstate", loginState.intValue());
    context.startService(vpnServiceIntent);
    return true;
  }
  
  /**
   * Chooses the mode the same way as startVpnService(Context) and sends the tunnel service a new
   * intent carrying the given login state, using the context from register.
   */
  public boolean updateVpnServiceState(LoginState loginState)
  {
    Log.info("L3vpnController", "update vpn service state:" + loginState.name());
    
    boolean ret = true;
    if (isIsolationEnable()) {
      ret = startVpnService(this.mContext, LaunchMode.NET_TYPE_ISOLATION, loginState);
    } else {
      ret = startVpnService(this.mContext, LaunchMode.NET_TYPE_VPN, loginState);
    }
    return ret;
  }
  
  /**
   * The time-query thread, the time-query service and the keep-alive service are stopped before
   * the logout task is queued, so no periodic work continues during teardown. The task runs on the
   * shared VPN auth executor and reports back through onTaskStart and onTaskFinish.
   */
  public synchronized void svpnLogout(LogoutTaskState.LogoutType logoutType)
  {
    Log.info("L3vpnController", "svpn logout, logoutType:" + logoutType.name());
    
    this.mLogoutTaskState.taskState = AsyncTaskState.TASK_PRE_EXECUTED;
    stopTimeQryThread();
    Intent timeqryIntent = new Intent("com.garsadex.ssl.vpn.sdk.action.ACTION_TIMEQRY");
    
    timeqryIntent.setPackage(this.mContext.getPackageName());
    this.mContext.stopService(timeqryIntent);
    Intent keepLiveIntent = new Intent(MiniConnectApplication.getContext(), KeepLiveService.class);
    MiniConnectApplication.getContext().stopService(keepLiveIntent);
    
    // Recorded before the task is queued, so the state holds the type by the time the callbacks
    // run.
    this.mLogoutTaskState.logoutType = logoutType;
    new LogoutTask(this).executeOnExecutor(GarsadexAuthManager.VPN_AUTH_TASK_EXECUTOR, new Void[0]);
  }
  
  /**
   * With a connection already present, only the thread is restarted. A fresh bind starts the thread
   * later, in onServiceConnected.
   */
  private void bindTimeQueryService()
  {
    if (this.mTimeQryServiceConnection != null)
    {
      startTimeQryThread();
    }
    else
    {
      this.mTimeQryServiceConnection = new TimeQueryServiceConnection();
      Intent intent = new Intent("com.garsadex.ssl.vpn.sdk.action.ACTION_TIMEQRY");
      
      intent.setPackage(this.mContext.getPackageName());
      if (this.mContext.bindService(intent, this.mTimeQryServiceConnection, Context.BIND_AUTO_CREATE)) {
        return;
      }
      // On a failed bind, unbindTimeQueryService drops the connection, so the next call attempts a
      // fresh bind instead of only restarting the thread.
      Log.warn("L3vpnController", "fail to bind Service");
      unbindTimeQueryService();
    }
  }
  
  /**
   * The null checks make repeated calls harmless. Clearing both fields sends bindTimeQueryService
   * back to its fresh-bind branch.
   */
  private void unbindTimeQueryService()
  {
    Log.info("L3vpnController", "unbindTimeQueryService");
    if (this.mTimeQueryservice != null)
    {
      Log.info("L3vpnController", "set timeqryservice = null");
      this.mTimeQueryservice = null;
    }
    if (this.mTimeQryServiceConnection != null)
    {
      Log.info("L3vpnController", "call unbindService");
      this.mContext.unbindService(this.mTimeQryServiceConnection);
      this.mTimeQryServiceConnection = null;
    }
  }
  
  /**
   * Clears strReason first so it holds only this call's reason. L3VPN is needed when the platform
   * supports it and either a VPN line is enabled or the resource list holds an L3VPN resource. For
   * example, support with no VPN line and no L3VPN resource returns false and fills in a reason.
   */
  public boolean isNeedVpnService(StringBuilder strReason)
  {
    strReason.setLength(0);
    boolean androidSupportSvpn = SystemConfiguration.getInstance().isL3vpnServiceSupported();
    if (!androidSupportSvpn)
    {
      strReason.append("只支持Android4.0及以上的手机");
      return false;
    }
    boolean hasL3vpnConfig = SystemConfiguration.getInstance().isVpnLineEnable();
    if ((!hasL3vpnConfig) && 
      (!ResourceManager.getInstance().containL3vpnRc()))
    {
      strReason.append("VPN服务端没有配置L3VPN资源");
      return false;
    }
    return true;
  }
  
  public void handleL3VpnService()
  {
    // The Throwable is created only so the log records the call stack.
    Log.info("L3vpnController", "handle vpn service", new Throwable());
    startVpnService(this.mContext);
  }
  
  /**
   * Every status is forwarded to GarsadexAuthForward first. Only CONNECTED and DISCONNECTED cause
   * messages, and the disconnect codes match ServiceConstant.
   */
  public void onVpnStatusChanged(VpnStatus vpnStatus, int errorCode)
  {
    Log.info("L3vpnController", "onVpnStatusChanged status:" + vpnStatus + " " + errorCode);
    GarsadexAuthForward.vpnStatusCallback(vpnStatus.intValue());
    if (vpnStatus == VpnStatus.VPN_STATUS_CONNECTED)
    {
      Log.info("L3vpnController", "cur vpnstatus is connected!");
      sendTunnelOKMessage(100);
    }
    if (vpnStatus == VpnStatus.VPN_STATUS_DISCONNECTED)
    {
      Log.info("L3vpnController", "cur vpnstatus is disconnected! status change code=" + errorCode);
      switch (errorCode)
      {
      case 4: 
        sendErrorMessage("service ip conflict!");
        break;
      case 5: 
        sendErrorMessage("service ip shortage!");
        break;
      case 6: 
        sendErrorMessage("service ip kicked!");
        break;
      case 7: 
        sendErrorMessage("service ip other error!");
        break;
      case 8: 
        // A shutdown stops the time-query thread and stores the shutdown flag, which also puts the
        // tunnel service in the offline state.
        Log.info("L3vpnController", "Receive shutdown command!");
        respondShutdown();
        break;
      case 9: 
        Log.info("L3vpnController", "service recv virIP!");
        sendNormalMessage(5);
        
        break;
      case 10: 
        Log.info("L3vpnController", "service ip reset!");
        break;
      case 11: 
        Log.info("L3vpnController", "service ip reconnect!");
        break;
      case 12: 
        Log.info("L3vpnController", "service native exit!");
        break;
      case 31: 
        sendErrorMessage("Start SvpnService failed!");
        break;
      case 32: 
        sendRebootMessage("system VpnService start failed, need reboot your phone!");
        break;
      case 35: 
        // A relogin is requested only after a shutdown. The flag is cleared before the message is
        // sent, so a repeated code 35 sends no second relogin.
        boolean bShutDown = ((Boolean)SettingManager.getInstance().getGlobalValue("shutdown_state", Boolean.valueOf(false))).booleanValue();
        if (bShutDown)
        {
          SettingManager.getInstance().setGlobalValue("shutdown_state", Boolean.valueOf(false));
          sendReloginMessage();
        }
        else
        {
          Log.info("L3vpnController", "Relogining ShutDown=" + bShutDown);
        }
        break;
      // Code 0 and unknown codes, like codes 10 to 12 above, only log and send no message.
      case 0: 
      default: 
        Log.info("L3vpnController", "Ignore invalid signal! + errcode=" + errorCode);
      }
    }
  }
  
  public void onPermissionRevoke()
  {
    Log.info("L3vpnController", "Vpn permission revoke");
    // Goes through the singleton, which is this same object, to log out with the revoke type.
    getInstance().svpnLogout(LogoutTaskState.LogoutType.VPN_REVOKE_LOGOUT);
  }
  
  public void onTaskStart(AsyncTaskType type)
  {
    // Only the logout type changes state here; other types reach just the base callback.
    super.onTaskStart(type);
    switch (type)
    {
    case TYPE_LOGOUT: 
      this.mLogoutTaskState.taskState = AsyncTaskState.TASK_STARTED;
      break;
    }
  }
  
  public void onTaskFinish(AsyncTaskType type, AsyncResult result)
  {
    // Called from onPostExecute on the main thread, so handleLogoutTaskResult runs only after the
    // background logout call has returned.
    super.onTaskFinish(type, result);
    switch (type)
    {
    case TYPE_LOGOUT: 
      this.mLogoutTaskState.taskState = AsyncTaskState.TASK_FINISHED;
      handleLogoutTaskResult();
      break;
    }
  }
  
  public boolean startVPNBusiness()
  {
    // Clears any earlier shutdown flag and initialises the manager before checking support.
    SettingManager.getInstance().setGlobalValue("shutdown_state", Boolean.valueOf(false));
    this.mL3vpnManager.init(this.mContext);
    StringBuilder reason = new StringBuilder("");
    boolean isNeedL3vpn = isNeedVpnService(reason);
    if (isNeedL3vpn)
    {
      Intent vpnIntent = this.mL3vpnManager.prepare(this.mContext);
      if (vpnIntent == null)
      {
        // Binding comes first so the time-query thread can start as soon as the connection
        // arrives, independent of the tunnel start.
        bindTimeQueryService();
        handleL3VpnService();
      }
      else
      {
        Activity mainActivity = (Activity)this.mActivity.get();
        if (mainActivity == null)
        {
          Log.info("L3vpnController", "onL3vpn, activity weakReference get null");
          
          return false;
        }
        Context context = mainActivity;
        
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = mainActivity.getComponentName();
        try
        {
          ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
          Log.info("L3vpnController", "Activity launchMode:" + activityInfo.launchMode);
          // 3 is ActivityInfo.LAUNCH_SINGLE_INSTANCE. As the log states, startActivityForResult
          // must not be used from such an activity, so consent is refused and false is returned.
          if (activityInfo.launchMode == 3)
          {
            Log.info("L3vpnController", "L3VPN startActivityForResult launchMode should not be singleInstance!!!!");
            
            return false;
          }
        }
        catch (Exception e)
        {
          Log.info("L3vpnController", "get activity launchMode failed.");
          e.printStackTrace();
          
          return false;
        }
        // The method returns true after launching consent, but in that case the tunnel service is
        // not started here; request code 1 identifies the result.
        mainActivity.startActivityForResult(vpnIntent, 1);
      }
      return true;
    }
    // The reason text from isNeedVpnService is appended when there is one.
    if (reason.toString().equals("")) {
      sendErrorMessage("onL3vpn, can't support l3vpn");
    } else {
      sendErrorMessage("onL3vpn, can't support l3vpn, " + reason.toString());
    }
    return false;
  }
  
  private void handleLogoutTaskResult()
  {
    Log.debug("L3vpnController", "clear all http cookies");
    // Undoes the setup from initVpnConf and the parse steps: cookies and the stored twfid are
    // cleared, the logout flag is set, and the three managers are marked unable to work before the
    // time-query binding is released.
    HttpConnect.initializeCookies();
    SettingManager setting = SettingManager.getInstance();
    setting.set("twfid.twfid", "");
    setting.set("twfid.logout", Boolean.valueOf(true));
    
    SystemConfiguration.isAbleWork = false;
    ResourceManager.isAbleWork = false;
    SettingManager.isAbleWork = false;
    
    unbindTimeQueryService();
    Log.info("L3vpnController", "logout complete!");
  }
  
  /**
   * Only logs while unbound; after a fresh bind, onServiceConnected calls it instead.
   */
  public void startTimeQryThread()
  {
    if (this.mTimeQueryservice == null)
    {
      Log.error("L3vpnController", "TimeQuery IBinder service is null.");
      return;
    }
    this.mTimeQueryservice.startThread();
  }
  
  public void stopTimeQryThread()
  {
    Log.info("L3vpnController", "stopTimeQryThread");
    if (this.mTimeQueryservice == null)
    {
      Log.error("L3vpnController", "TimeQuery IBinder service is null.");
      return;
    }
    this.mTimeQueryservice.stopThread();
  }
  
  public void sendTimeQuery()
  {
    if (this.mTimeQueryservice == null)
    {
      Log.error("L3vpnController", "TimeQuery IBinder service is null.");
      return;
    }
    // Switches the bound service to turbo mode; nothing happens while unbound.
    this.mTimeQueryservice.setTurboMode(true);
  }
  
  private class TimeQueryServiceConnection
    implements ServiceConnection
  {
    public void onServiceDisconnected(ComponentName name)
    {
      // Only the service reference is cleared. The connection object stays, so a later
      // bindTimeQueryService takes its restart branch and finds no service.
      L3vpnController.this.mTimeQueryservice = null;
      Log.info("L3vpnController", "TimeQry onService Disconnected");
    }
    
    public void onServiceConnected(ComponentName name, IBinder service)
    {
      // The cast assumes the binder is a TimeQryService.TimeQryBinder. The thread starts as soon
      // as the service is available.
      L3vpnController.this.mTimeQueryservice = ((TimeQryService.TimeQryBinder)service).getService();
      Log.info("L3vpnController", "TimeQry onService Connected");
      L3vpnController.this.startTimeQryThread();
    }
  }
  
  private static final class L3vpnControllerHolder
  {
    /**
     * Class initialization creates the instance once, on the first getInstance call.
     */
    public static final L3vpnController INSTANCE = new L3vpnController();
  }
  
  /**
   * Static, so it holds no implicit reference to the controller and reaches it only through the
   * callback.
   */
  private static class LogoutTask
    extends AsyncTask<Void, Void, Void>
  {
    private AsyncTaskCallback mCallback;
    
    LogoutTask(AsyncTaskCallback callback)
    {
      this.mCallback = callback;
    }
    
    public void onPreExecute()
    {
      super.onPreExecute();
      Log.info("L3vpnController", "Start logout task.");
      this.mCallback.onTaskStart(AsyncTaskType.TYPE_LOGOUT);
    }
    
    public Void doInBackground(Void... params)
    {
      this.mCallback.onTaskRunning(AsyncTaskType.TYPE_LOGOUT);
      // The stop call is made only on API level 14 and above, where the platform VpnService
      // exists; nVpnLogout runs either way.
      if (Build.VERSION.SDK_INT >= 14) {
        VpnServiceManager.getInstance().stopService();
      }
      GarsadexAuthForward.getInstance().nVpnLogout(false);
      return null;
    }
    
    public void onPostExecute(Void result)
    {
      super.onPostExecute(result);
      Log.info("L3vpnController", "Logout task finish.");
      this.mCallback.onTaskFinish(AsyncTaskType.TYPE_LOGOUT, null);
    }
    
    /**
     * A cancelled task reports onTaskCancel instead of onTaskFinish, so handleLogoutTaskResult's
     * cleanup does not run.
     */
    protected void onCancelled()
    {
      super.onCancelled();
      this.mCallback.onTaskCancel(AsyncTaskType.TYPE_LOGOUT);
    }
  }
}
