/*
 * Relays a topic and content string between processes of the same app through an in-package
 * broadcast, and hands it to native code in the receiving process. The constructor initializes
 * native state with the pointer and then registers one listener with the shared receiver manager.
 * sendMultiProcessesBroadcast stamps each intent with the sender's process name, pid, main-process
 * flag and a flag string produced by native code. The listener drops a broadcast if its package
 * differs, its flag is empty or rejected by native code, or it came from its own pid. Messages
 * from the main process are acted on by any other process, while messages from other processes are
 * acted on only in the main process.
 */
package com.garsadex.sdk.entry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.receiver.SFCommonReceiverManager;
import com.garsadex.sdk.utils.ProcessCompat;
import com.garsadex.sdk.utils.SFLogN;

public class SFMultiProcessesEntry {
    /**
     * Every native call receives this handle; a value of 0 makes doMultiProcessesAction throw
     * before native code is reached.
     */
    final long mNativePtr;

    private static final String TAG = "SFMultiProcessesEntry";

    private static final String ACTION_MULTI_PROCESS_PRO = "com_garsadex_action_multi_process_pro";
    private static final String CATEGORY_MULTI_PROCESS_PRO = "com_garsadex_category_multi_process_pro";
    private static final String INTENT_KEY_PROCESS_NAME = "key_process_name";
    private static final String INTENT_KEY_PROCESS_ID = "key_process_id";
    private static final String INTENT_KEY_SEND_FROM_MAIN_PROCESS = "key_send_from_main_process";
    private static final String INTENT_KEY_TOPIC = "key_topic";
    private static final String INTENT_KEY_CONTENT = "key_content";

    private static final String INTENT_KEY_SEND_ENCODE_FLAG = "key_send_encode_flag";

    /**
     * initNative runs before the listener is registered, so the listener only becomes reachable
     * after native initialization has been requested.
     */
    public SFMultiProcessesEntry(long nativePtr) {
        this.mNativePtr = nativePtr;

        initNative(nativePtr);
        registerMultiProcessesReceiver();
    }

    /**
     * Intents built by sendMultiProcessesBroadcast carry exactly this action and category, so they
     * match this filter.
     */
    private void registerMultiProcessesReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MULTI_PROCESS_PRO);
        intentFilter.addCategory(CATEGORY_MULTI_PROCESS_PRO);

        SFCommonReceiverManager.getInstance().registerReceiver(intentFilter, mSFCommonReceiverListener);
        SFLogN.info(TAG, "registerMultiProcessesReceiver done");
    }

    /**
     * Reached from the listener for every accepted broadcast; it throws a RuntimeException when
     * the pointer is 0.
     */
    final void doMultiProcessesAction(String topic, String content) {
        ensureNativePtr();

        doMultiProcessesActionNative(mNativePtr, topic, content);
    }

    /**
     * Throws NullPointerException when GarsadexCore has no context yet, before any intent is
     * built.
     */
    private void sendMultiProcessesBroadcast(String topic, String content) {
        Context context = GarsadexCore.getContext();
        if (null == context) {
            throw new NullPointerException("sendOnlineMsg context null");
        }

        SFLogN.info(TAG, "sendMultiProcessesBroadcast call, will sendBroadcast.");
        Intent intent = new Intent();
        intent.setAction(ACTION_MULTI_PROCESS_PRO);
        intent.addCategory(CATEGORY_MULTI_PROCESS_PRO);
        intent.putExtra(INTENT_KEY_TOPIC, topic);
        intent.putExtra(INTENT_KEY_CONTENT, content);
        intent.putExtra(INTENT_KEY_PROCESS_NAME, ProcessCompat.getProcessName());
        intent.putExtra(INTENT_KEY_PROCESS_ID, Process.myPid());
        intent.putExtra(INTENT_KEY_SEND_FROM_MAIN_PROCESS, ProcessCompat.isMainProcess(context));
        // Receivers pass this native-produced string to isBroadcastFlag and discard the broadcast
        // when it is empty or rejected.
        intent.putExtra(INTENT_KEY_SEND_ENCODE_FLAG, getBroadcastEncodeFlag(mNativePtr));
        // Restricts delivery to this app's package; the listener checks the package again on
        // receipt.
        intent.setPackage(context.getPackageName());

        context.sendBroadcast(intent);
    }

    private final SFCommonReceiverManager.SFCommonReceiverListener mSFCommonReceiverListener = new SFCommonReceiverManager.SFCommonReceiverListener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                SFLogN.warn2(TAG, "onReceive failed.", "intent is null");
                return;
            }

            final String action = intent.getAction();
            final String processName = intent.getStringExtra(INTENT_KEY_PROCESS_NAME);
            // The default of -1 never equals a real pid, so an intent without this extra is
            // treated as coming from another process.
            final int processId = intent.getIntExtra(INTENT_KEY_PROCESS_ID, -1);
            final String encodeFlag = intent.getStringExtra(INTENT_KEY_SEND_ENCODE_FLAG);

            final String callPackageName = intent.getPackage();

            SFLogN.info(TAG, "onReceive action:" + action + " processName:" + processName + " processId:" + processId + "  callPackageName: " + callPackageName);

            // An intent whose explicit package is missing or differs from the receiving app's
            // package is dropped here.
            if (!TextUtils.equals(context.getPackageName(), callPackageName)) {
                SFLogN.info(TAG, "callPackage is not equals:" + callPackageName);
                return;
            }

            if (TextUtils.isEmpty(encodeFlag)) {
                SFLogN.info(TAG, "encodeFlag is empty");
                return;
            }

            if (!isBroadcastFlag(mNativePtr, encodeFlag)) {
                SFLogN.info(TAG, "encodeFlag is error:" + encodeFlag);
                return;
            }

            // sendBroadcast also reaches the sender's own receiver, so the pid comparison keeps a
            // process from acting on its own message.
            if (processId != Process.myPid()) {
                boolean sendFromMainProcess = intent.getBooleanExtra(INTENT_KEY_SEND_FROM_MAIN_PROCESS, false);
                final String topic = intent.getStringExtra(INTENT_KEY_TOPIC);
                final String content = intent.getStringExtra(INTENT_KEY_CONTENT);

                SFLogN.info(TAG, "onReceive action:" + action + " sendFromMainProcess:" + sendFromMainProcess + " topic:" + topic);

                // Routing example: if child process A sends, the main process acts on it while
                // child process B only logs. If the main process sends, both A and B act on it.
                if (sendFromMainProcess) {
                    doMultiProcessesAction(topic, content);
                } else {
                    if (ProcessCompat.isMainProcess(context)) {
                        doMultiProcessesAction(topic, content);
                    }else {
                        SFLogN.info(TAG, "onReceive action:" + action + ", " + "child process can not do child broadcast");
                    }
                }
            } else {
                SFLogN.info(TAG, "onReceive action:" + action + ", " + "broadcast sent by oneself, do nothing");
            }
        }
    };


    private native void doMultiProcessesActionNative(long nativePtr, String topic, String content);

    /**
     * A pointer of 0 means no native object was supplied.
     */
    private void ensureNativePtr() {
        if (0 == mNativePtr) {
            throw new RuntimeException("native引用为空! 可能原因\n1.您未初始化(请初始化)\n2.初始化失败(检查初始化时传入参数是否正确)");
        }
    }

    private native void initNative(long nativePtr);
    private native String getBroadcastEncodeFlag(long nativePtr);
    final native boolean isBroadcastFlag(long nativePtr, String encodeFlag);
}
