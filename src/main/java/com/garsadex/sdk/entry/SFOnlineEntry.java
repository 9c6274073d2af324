/*
 * Tracks online state through native code and keeps the processes of one app in step using two
 * in-package broadcasts. The constructor registers an SDK online-state listener that broadcasts
 * "online" when this process goes online. It then registers receivers for the query and
 * state-change actions, and finally broadcasts a query so that processes already online reply. A
 * receiving process ignores its own pid and does nothing when bit 0x400000 of the SDK flags is
 * set. An online message either lets the init-check listener re-initialize the SDK or sets native
 * state to online without a request, and a query is answered only when this process is online. The
 * public synchronized methods forward to native methods and throw when the pointer is 0.
 */
package com.garsadex.sdk.entry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.base.SFOnlineState;
import com.garsadex.sdk.base.SFOnlineStateListener;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.sdk.base.SFSdkInitCheckListener;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;

import java.util.Map;

public class SFOnlineEntry {
    private static final String TAG = "SFOnlineEntry";
    /**
     * Passed to every native method; ensureNativePtr rejects 0.
     */
    private final long mNativePtr;

    private static final String ACTION_ONLINE_STATE_CHANGE = "com_garsadex_process_msg_action_online_state_chagne";
    private static final String ACTION_QUERY_ONLINE_STATE = "com_garsadex_process_msg_action_qeury_online_state";
    private static final String CATEGORY_ONLINE_MSG = "com_garsadex_online_msg_catagory";
    private static final String KEY_IS_ONLINE = "key_is_online";
    private static final String KEY_PROCESS_NAME = "key_process_name";
    private static final String KEY_PROCESS_ID = "key_process_id";
    private static final String KEY_SFSDK_TYPE = "key_sfsdk_type";

    /**
     * Stays null until setSFSdkInitCheckListener is called; while it is null, online messages
     * always fall through to changeOnlineStateWithoutRequest.
     */
    private SFSdkInitCheckListener mSFSdkInitCheckListener = null;

    public static final String KEY_USERINFO_PHONE = "data.userInfo.phone";
    public static final String KEY_USERINFO_DISPLAY_NAME = "data.displayName";

    public SFOnlineEntry(long nativePtr) {
        this.mNativePtr = nativePtr;

        // Only a transition to ONLINE is broadcast; no other state is sent by this listener, so
        // going offline is not propagated through this class.
        SFSecuritySDKFactory.getInstance().getSecuritySDK().registerOnlineStateListener(new SFOnlineStateListener() {
            @Override
            public void onOnlineStateChanged(SFOnlineState state) {
                SFLogN.info(TAG, "onOnlineStateChanged call, state is " + state.toInit());

                if (SFOnlineState.ONLINE_STATE_ONLINE == state) {
                    sendOnlineMsg(true);
                }
            }
        });

        // Both receivers are registered before the query is sent, because replies come back as
        // ACTION_ONLINE_STATE_CHANGE and need the online-message receiver already in place.
        registerQueryOnlineStateMsgReceiver();
        registerOnlineMsgReceiver();

        sendQueryOnlineStateMsg();
    }

    private final SFCommonReceiverManager.SFCommonReceiverListener mSFCommonReceiverListener = new SFCommonReceiverManager.SFCommonReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                SFLogN.warn2(TAG, "onReceive failed.", "intent is null");
                return;
            }

            // This check comes before dispatch, so such a process neither answers queries nor
            // adopts other processes' online state.
            if (isaTrustChannelProcess()) {
                SFLogN.info(TAG, "is atrust channel process, do nothing");
                return;
            }

            final String action = intent.getAction();
            final String processName = intent.getStringExtra(KEY_PROCESS_NAME);
            final int processId = intent.getIntExtra(KEY_PROCESS_ID, -1);

            SFLogN.info(TAG, "onReceive action:" + action + " processName:" + processName + " processId:" + processId);
            // Skips broadcasts this process sent itself, which sendBroadcast also delivers
            // locally; a missing pid extra reads as -1 and is treated as foreign.
            if (processId != Process.myPid()) {
                if (ACTION_ONLINE_STATE_CHANGE.equals(action)) {
                    doActionForOnlineStateChange(intent);
                }else if (ACTION_QUERY_ONLINE_STATE.equals(action)) {
                    doActionForQueryOnlinState();
                }else {
                    SFLogN.warn2(TAG, "receive action, but do nothing, action is " + action, "can do nothing for this action.");
                }
            } else {
                SFLogN.info(TAG, "broadcast sent by oneself, do nothing");
            }
        }
    };

    /**
     * Only isOnline=true with a local state other than ONLINE causes a change. For example, true
     * with OFFLINE locally changes state, and false changes nothing even when this process is
     * online. Any exception, such as the RuntimeException from ensureNativePtr, is logged and
     * swallowed.
     */
    final void doActionForOnlineStateChange(Intent intent) {
        try {
            final boolean isOnline = intent.getBooleanExtra(KEY_IS_ONLINE, false);
            final SFOnlineState currentOnlineState = queryState();

            boolean shouldChangeOnlineState = isOnline && currentOnlineState != SFOnlineState.ONLINE_STATE_ONLINE;
            SFLogN.info(TAG, "doActionForOnlineStateChange call, isOnline: " + isOnline + "  currentOnlineState: " + currentOnlineState + "  shouldChangeOnlineState: " + shouldChangeOnlineState);
            if (shouldChangeOnlineState)  {
                // A missing type extra falls back to SDK_TYPE_UNKNOWN's int value.
                final SFSDKType sdkType = SFSDKType.valueOf(intent.getIntExtra(KEY_SFSDK_TYPE, SFSDKType.SDK_TYPE_UNKNOWN.intValue()));
                // The field is read once into a local, so the null check and the call below use
                // the same reference even if the listener is replaced concurrently.
                final SFSdkInitCheckListener sdkInitCheckListener = this.mSFSdkInitCheckListener;

                // A true return means the listener handled it and nothing more is done here;
                // otherwise native state is set to online without a request.
                if (null != sdkInitCheckListener && sdkInitCheckListener.checkToReInitSDKAndOnline(sdkType)) {
                    SFLogN.info(TAG, "doActionForOnlineStateChange call, checkToReInitSDKAndOnline return true.");
                }else {
                    SFLogN.info(TAG, "doActionForOnlineStateChange call, will exec changeOnlineStateWithoutRequest.");
                    changeOnlineStateWithoutRequest(SFOnlineState.ONLINE_STATE_ONLINE);
                }
            }
        }catch (Exception e) {
            SFLogN.warn2(TAG, "onReceive failed.", "changeOnlineStateWithoutRequest exception occured, msg:" + e.getMessage());
        }
    }

    /**
     * Only an ONLINE process replies, so a querying process hears nothing from processes that are
     * offline; exceptions are logged and swallowed.
     */
    final void doActionForQueryOnlinState() {
        try {
            SFOnlineState onlineState = SFSecuritySDKFactory.getInstance().getSecuritySDK().getOnlineEntry().queryState();
            SFLogN.info(TAG, "doActionForQueryOnlinState call, will sendOnlineMsg for ACTION_QUERY_ONLINE_STATE, onlineState is " + onlineState.toInit());

            if (SFOnlineState.ONLINE_STATE_ONLINE == onlineState) {
                sendOnlineMsg(true);
            }
        }catch (Exception e) {
            SFLogN.warn2(TAG, "onReceive failed.", "doActionForQueryOnlinState exception occured, msg:" + e.getMessage());
        }
    }

    private void ensureNativePtr() {
        if (0 == mNativePtr) {
            throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
        }
    }

    /**
     * True when bit 0x400000 is set in the SDK flags.
     */
    final boolean isaTrustChannelProcess() {
        return (SFSecuritySDKFactory.getInstance().getSecuritySDK().getFlags() & 0x400000) != 0;
    }

    /**
     * sendOnlineMsg adds CATEGORY_ONLINE_MSG, which this filter lists, so those intents match.
     */
    private void registerOnlineMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ONLINE_STATE_CHANGE);
        intentFilter.addCategory(CATEGORY_ONLINE_MSG);

        SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
        SFLogN.info(TAG, "registerOnlineMsgReceiver done");
    }

    /**
     * This filter lists no category, and an Android filter without categories matches only intents
     * that carry none; sendQueryOnlineStateMsg therefore adds no category.
     */
    private void registerQueryOnlineStateMsgReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_QUERY_ONLINE_STATE);

        SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
        SFLogN.info(TAG, "registerQueryOnlineStateMsgReceiver done");
    }

    /**
     * The SDK type extra lets receivers pass it to checkToReInitSDKAndOnline. Throws
     * NullPointerException when no context is available.
     */
    final void sendOnlineMsg(boolean isOnline) {
        Context context = GarsadexCore.getContext();
        if (null == context) {
            throw new NullPointerException("sendOnlineMsg context null");
        }

        SFLogN.info(TAG, "sendOnlineMsg call");
        Intent intent = new Intent();
        intent.setAction(ACTION_ONLINE_STATE_CHANGE);
        intent.addCategory(CATEGORY_ONLINE_MSG);
        intent.putExtra(KEY_IS_ONLINE, isOnline);
        intent.putExtra(KEY_SFSDK_TYPE, SFSecuritySDKFactory.getInstance().getSecuritySDK().getSdkType().intValue());
        intent.putExtra(KEY_PROCESS_NAME, ProcessCompat.getProcessName());
        intent.putExtra(KEY_PROCESS_ID, Process.myPid());
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }
		
    /*
    *主动修改在线状态
    */
    public synchronized void changeOnlineState(SFOnlineState state) {
        ensureNativePtr();
        
        changeOnlineStateNative(mNativePtr, state.toInit());
    }

    /**
     * Same checks and argument conversion as changeOnlineState; only the native method invoked
     * differs.
     */
    public synchronized void changeOnlineStateWithoutRequest(SFOnlineState state) {
        ensureNativePtr();

        changeOnlineStateWithoutRequestNative(mNativePtr, state.toInit());
    }
		
    /*
    *查询用户是否在线。
    */	
    public synchronized SFOnlineState queryState() {
       // The pointer check comes before the auth check, so a 0 pointer throws even when
       // authentication has not succeeded.
       ensureNativePtr();

        // 未认证成功时直接视为离线
       if (!SFSecuritySDKFactory.getInstance().getSecuritySDK().getAuthEntry().isAuthOk()) {
           SFLogN.info(TAG, "current is not auth ok, return offline.");
           // An unauthenticated process reports OFFLINE without asking native code, which also
           // makes it skip replies in doActionForQueryOnlinState.
           return SFOnlineState.ONLINE_STATE_OFFLINE;
       }

       return SFOnlineState.valueOfInt(queryStateNative(mNativePtr));
    }
	
    /*
    *获取用户登录时相关信息。
    */	
    public synchronized Map<String,String> getOnlineInfo() {
        // The returned map comes straight from native code.
        ensureNativePtr();
       
        return getOnlineInfoNative(mNativePtr);
    }
    
    /*
    *设置是否启用自动上下线
    */	
    public synchronized void setAutoOnlineEnable(boolean enable) {
        ensureNativePtr();
       
        setAutoOnlineEnableNative(mNativePtr, enable);
    }

    /**
     * Throws NullPointerException when no context is available; processes that are online answer
     * with ACTION_ONLINE_STATE_CHANGE.
     */
    public void sendQueryOnlineStateMsg() {
        Context context = GarsadexCore.getContext();
        if (null == context) {
            throw new NullPointerException("sendQueryOnlineStateMsg context null");
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_QUERY_ONLINE_STATE);
        intent.putExtra(KEY_PROCESS_NAME, ProcessCompat.getProcessName());
        intent.putExtra(KEY_PROCESS_ID, Process.myPid());
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
        SFLogN.info(TAG, "sendQueryOnlineStateMsg call");
    }

    /**
     * Not synchronized with the native calls; doActionForOnlineStateChange reads whichever
     * listener is set at that moment.
     */
    public void setSFSdkInitCheckListener(SFSdkInitCheckListener listener) {
        mSFSdkInitCheckListener = listener;
    }

    private native void changeOnlineStateNative(long nativePtr, int state);
    private native void changeOnlineStateWithoutRequestNative(long nativePtr, int state);
    private native int queryStateNative(long nativePtr);
    private native void setAutoOnlineEnableNative(long nativePtr, boolean enable);
    private native Map<String,String> getOnlineInfoNative(long nativePtr);
}
