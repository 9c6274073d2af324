/*
 * Drives the on-screen flow for remote log-upload requests, one task at a time, through a single
 * shared instance. Upload events come in on any thread and are handed to the main looper. There
 * the manager checks whether the task needs handling and shows a permission dialog on the
 * foreground activity. That dialog leads to an optional second confirmation, a progress dialog and
 * a success or failure result. mUploadState and the volatile task fields record where the flow
 * stands, so that the current dialog can be rebuilt on another activity that starts, and logout
 * clears everything. init must run first so lifecycle and SDK callbacks reach this object; each
 * SDK call goes either to the factory SDK or to SDKFacade, as isInjectSDK decides.
 */
package com.garsadex.sdk.uploadlog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.SFSecuritySDKFactory;
import com.garsadex.sdk.SDKFacade;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFUploadLogListener;
import com.garsadex.sdk.lifecyclemonitor.Foreground;
import com.garsadex.sdk.lifecyclemonitor.SFBaseActivityLifeCycleCallbacks;
import com.garsadex.sdk.sso.Garsadex_l.Garsadex_f;
import com.garsadex.sdk.uploadlog.Garsadex_a.CommonDialog;
import com.garsadex.sdk.uploadlog.Garsadex_b.UploadLogEventDialog;
import com.garsadex.sdk.uploadlog.Garsadex_b.UploadLogProgressDialog;
import com.garsadex.sdk.utils.SFLogN;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for SDK upload events, logout, activity lifecycle, and both custom dialogs,
 * so every callback lands on the same singleton and shares one state.
 */
public class UploadLogManager
    implements SFLogoutListener, SFUploadLogListener, SFBaseActivityLifeCycleCallbacks, UploadLogEventDialog.Listener, UploadLogProgressDialog.UploadLogProgressListener
{
    private static final String TAG = "UploadLogManager";

    /**
     * Last computed percentage, kept so restoreActivityIfNeed can put a rebuilt progress dialog
     * back at the same value.
     */
    volatile int mProgress = 0;

    private volatile String mMsg;

    private volatile String mTitle;

    volatile int mErrCode;

    volatile String mErrorMsg;

    /**
     * Random code of the task the user is being asked about or that is uploading; progress events
     * for any other code are dropped, and an empty value makes startUploadLog abort.
     */
    volatile String mCurrentRandCode;

    // 上传状态
    enum UploadState {
        UploadStateNone(0), // 无上传任务

        UploadStateShowUploadDialog(1), // 上传对话框显示

        UploadStateShowConfirmDialog(2), // 二次确认对话框显示

        UploadStateShowProgress(3), // 进度对话框显示

        UploadStateShowNoNeedProcess(4), // 无需处理对话框显示

        UploadStateShowSuccessResult(5), // 成功结果框显示

        UploadStateShowFailedResult(6), // 失败结果框显示

        UploadStateRunbackground(7), // 后台运行

        UploadStateDelayShowUploadDialog(8); // 有上传上传日志事件，但是由于页面不可显示对话框，延迟一段时间显示对话框

        private int code = 0;

        UploadState(int _code)
        {
            this.code = _code;
        }
    };

    private UploadLogEventDialog mUploadLogDialog; // 显示是否允许上传对话框

    private Dialog mNoNeedProcessDialog; // 显示无需处理对话框

    private Dialog mSecondaryConfirmDialog; // 显示二次确认对话框

    UploadLogProgressDialog mUploadProgressDialog; // 显示上传进度对话框，包括成功失败和上传中

    /**
     * Decides which dialog restoreActivityIfNeed rebuilds and whether a new event is ignored,
     * handled, or answered with a toast.
     */
    UploadState mUploadState = UploadState.UploadStateNone; // 当前状态，需要线程同步

    /**
     * Posts work to the main looper, because dialogs and state changes must happen on the UI
     * thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 用于保存允许app设置不显示日志上传对话框的Activity的列表
    private List<String> mDisallowShowDialogActivities = new ArrayList<String>();

    // 上传日志成功后结果框保留的时间
    int UPLOAD_SUCCESS_RESULT_DIALOG_KEEP_TIME_MS = 5 * 1000;

    // 上传日志事件进入后，但是由于界面不可显示界面，延迟显示对话框的时间
    private int DELAY_TO_SHOW_DIALOG_TIME_MS = 5 * 1000;

    // 延迟显示对话框任务的标识，用于在登出时移除
    private final Object mDelayShowToken = new Object();

    private Activity mTopActivity; // 最近的一次有效的显示的（非不允许显示）界面，用于在界面恢复前台后恢复弹框显示

    /**
     * 单例模式
     */
    private static final class SingletonHolder
    {
        /**
         * Created when getInstance first touches the holder class; the JVM's class initialisation
         * makes this lazy and runs it once.
         */
        private static final UploadLogManager INSTANCE = new UploadLogManager();
    }

    /**
     * Closes all four dialogs without touching mUploadState, so callers decide whether the flow is
     * reset (logout) or kept for a later restore (activity destroyed).
     */
    final void dismissAllDialog()
    {
        dismissDialog(mUploadLogDialog);
        dismissDialog(mUploadProgressDialog);
        dismissDialog(mNoNeedProcessDialog);
        dismissDialog(mSecondaryConfirmDialog);
    }

    /**
     * Exceptions from dismiss are logged and swallowed, so dismissAllDialog still goes on to the
     * remaining dialogs.
     */
    final void dismissDialog(Dialog dialog)
    {
        if (null != dialog && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
                SFLogN.warn(TAG, "dismiss dialog failed", e);
            }
        }
    }

    public static UploadLogManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 处理上传日志核心函数，注意必须在UI线程中执行
     * 
     * @param randCode 任务随机码
     * @param title 任务标题
     * @param conentId 任务内容
     * @param action 包名
     */

    final void handleUploadLogEventOnMainThread(String randCode, String title, String conentId,
            String action)
    {
        // While a prompt, confirmation, progress dialog or delayed prompt is pending, a second
        // task is dropped, not queued, so only one task is shown at a time.
        if (UploadState.UploadStateShowUploadDialog == mUploadState
                || UploadState.UploadStateShowConfirmDialog == mUploadState
                || UploadState.UploadStateShowNoNeedProcess == mUploadState
                || UploadState.UploadStateShowProgress == mUploadState
                || UploadState.UploadStateDelayShowUploadDialog == mUploadState)
        {
            SFLogN.info(TAG, "is in state: " + mUploadState + ", ignore new event");
            return;
        }
        else if (UploadState.UploadStateRunbackground == mUploadState)
        {
            // 如果后台或者已经显示一个非上传日志对话框，一律不追加处理
            SFLogN.info(TAG, "is UploadStateRunbackground state, show no need handle dialog");
            // After the user sends an upload to the background, new tasks get only a toast and the
            // state stays RunBackground.
            showNoNeedProcessToast(Garsadex_f.Garsadex_c.S2);
        }
        else
        // 其余状态；仅UploadStateNone下检查任务是否需要处理
        {
            // The else branch is reached in None, ShowSuccessResult and ShowFailedResult; only
            // None asks the SDK whether the task needs processing, while the two result states
            // show the upload dialog straight away.
            if (UploadState.UploadStateNone != mUploadState || needProcessTask(randCode))
            {
                SFLogN.info(TAG, "is UploadStateNone state, "
                        + "but task: " + randCode + " need process, show upload dialog");
                showUploadLogDialog(randCode, title, conentId);
            }
            else
            {
                SFLogN.info(
                    TAG,
                    "is UploadStateNone state, " + "but task: " + randCode
                            + " is no need process, show no need handle dialog");
                // Switches to ShowNoNeedProcess, so further events are ignored until that dialog's
                // button resets the state to None.
                showNoNeedProcessDialog(Garsadex_f.Garsadex_c.Q2);
            }
        }
    }

    /**
     * A null activity counts as not allowed, and so does any activity whose fully qualified class
     * name appears in the list set by setDisallowShowDialogActivities.
     */
    private boolean isAllowShowDialogOnActivity(Activity act)
    {
        if (null == act)
        {
            return false;
        }

        SFLogN.info(TAG, "isAllowShowDialogOnActivity: " + act.getClass().getName());
        if (null != mDisallowShowDialogActivities && !mDisallowShowDialogActivities.isEmpty())
        {
            for (String activityName : mDisallowShowDialogActivities)
            {
                // Compares against getClass().getName(), so list entries must be full class names;
                // a simple name never matches.
                if (TextUtils.equals(activityName, act.getClass().getName()))
                {
                    SFLogN.info(TAG, "DisAllowShowDialogOnActivity: " + act);
                    return false;
                }

            }
        }

        return true;
    }

    /**
     * True only when a security SDK exists and bit 0x8000 of its flags is set; all upload, refuse,
     * query and listener calls in this class branch on this result.
     */
    final boolean isInjectSDK()
    {
        SFSecuritySDK sdk = SFSecuritySDKFactory.getInstance().getSecuritySDK();
        if (sdk == null)
        {
            return false;
        }

        // 注入SDK标志位
        if ((sdk.getFlags() & 0x8000) == 0)
        {
            return false;
        }

        SFLogN.info(TAG, "is InjectSDK");
        return true;
    }

    /**
     * 是否显示
     */
    private boolean isShowing(Dialog dialog)
    {
        try
        {
            return (null != dialog && dialog.isShowing());
        }
        catch (Exception e)
        {
            SFLogN.warn(TAG, "isShowing failed", e);
        }
        return false;
    }

    /**
     * 查询对应任务是否需要处理
     * 
     * @param randCode 任务随机码
     * @return
     */
    private boolean needProcessTask(String randCode)
    {
        // Asks whichever SDK isInjectSDK selects whether the task still needs user handling; false
        // leads to the no-need dialog.
        return isInjectSDK() ? SFSecuritySDKFactory.getInstance().getSecuritySDK()
                .needProcess(randCode) : SDKFacade.getInstance().needProcess(randCode);

    }

    /**
     * Rebuilds the dialog matching the current state on whatever activity is now on top, using the
     * saved code, title, message, progress and error fields.
     */
    private void restoreActivityIfNeed()
    {
        // None, RunBackground, SuccessResult and the delayed prompt have no dialog to rebuild; a
        // success dialog lost this way is not brought back, while the delayed prompt retries on
        // its own timer.
        if (UploadState.UploadStateNone == mUploadState
                || UploadState.UploadStateRunbackground == mUploadState
                || UploadState.UploadStateShowSuccessResult == mUploadState
                || UploadState.UploadStateDelayShowUploadDialog == mUploadState)
        {
            // 四种状态下，不需要处理恢复
            SFLogN.info(TAG, "is in state: " + mUploadState.toString());
        }
        else if (UploadState.UploadStateShowUploadDialog == mUploadState)
        {
            // An old dialog still showing, for example on a paused activity, is closed first, so
            // the rebuilt one on the new activity is not a duplicate.
            if (isShowing(mUploadLogDialog))
            {
                SFLogN.info(TAG, "is in state: UploadStateShowUploadDialog "
                        + "and mUploadLogDialog is showing, need dismiss before restore");
                dismissDialog(mUploadLogDialog);
            }
            SFLogN.info(TAG, "restore UploadLogDialog");
            showUploadLogDialog(mCurrentRandCode, mTitle, mMsg);
        }
        else if (UploadState.UploadStateShowProgress == mUploadState)
        {
            if (isShowing(mUploadProgressDialog))
            {
                SFLogN.info(TAG, "is in state: UploadStateShowProgress "
                        + "and mUploadProgressDialog is showing, need dismiss before restore");
                dismissDialog(mUploadProgressDialog);
            }
            SFLogN.info(TAG, "restore UploadProgressDialog, Progress: " + mProgress);
            // showProcessDialogIfNeed creates the dialog but leaves the percentage alone, so the
            // saved mProgress is applied afterwards.
            showProcessDialogIfNeed();
            if (null != mUploadProgressDialog)
            {
                mUploadProgressDialog.updateProgress(mProgress);
            }

        }
        else if (UploadState.UploadStateShowConfirmDialog == mUploadState)
        {
            if (isShowing(mSecondaryConfirmDialog))
            {
                SFLogN.info(TAG, "is in state: UploadStateShowConfirmDialog "
                        + "and mSecondaryConfirmDialog is showing, need dismiss before restore");
                dismissDialog(mSecondaryConfirmDialog);
            }
            SFLogN.info(TAG, "restore ConfirmDialog");
            showSecondaryConfirmDialog();
        }
        else if (UploadState.UploadStateShowNoNeedProcess == mUploadState)
        {
            if (isShowing(mNoNeedProcessDialog))
            {
                SFLogN.info(TAG, "is in state: UploadStateShowNoNeedProcess "
                        + "and mNoNeedProcessDialog is showing, need dismiss before restore");
                dismissDialog(mNoNeedProcessDialog);
            }
            SFLogN.info(TAG, "restore NoNeedProcessDialog");
            showNoNeedProcessDialog(mMsg);
        }
        else if (UploadState.UploadStateShowFailedResult == mUploadState)
        {
            if (isShowing(mUploadProgressDialog))
            {
                SFLogN.info(TAG, "is in state: UploadStateShowFailedResult "
                        + "and mUploadProgressDialog is showing, need dismiss before restore");
                dismissDialog(mUploadProgressDialog);
            }
            SFLogN.info(TAG, "restore FailedResultDialog");
            showProcessDialogIfNeed();
            if (null != mUploadProgressDialog)
            {
                // Replays the saved failure code and message so that the rebuilt dialog shows the
                // same error.
                mUploadProgressDialog.notifyUploadResult(false, mErrCode, mErrorMsg);
            }
        }
    }

    /**
     * 显示不需要处理对话框
     */
    private void showNoNeedProcessDialog(String msg)
    {
        // Without a foreground activity the dialog is skipped and mUploadState is left as it was,
        // so in None the event is simply dropped.
        final Activity topVisibleActivity = Foreground.get().getTopActivity();
        if (topVisibleActivity == null)
        {
            SFLogN.warn2(TAG, "showNoNeedProcessDialog failed", "topActivity is empty");
            return;
        }

        // mMsg also holds the upload dialog's content, so this overwrites it; restore then shows
        // this message again in the no-need dialog.
        mMsg = msg;

        mTopActivity = topVisibleActivity;
        mUploadState = UploadState.UploadStateShowNoNeedProcess;

        CommonDialog.Builder builder = new CommonDialog.Builder(topVisibleActivity);
        // 设置标题
        builder.setTitle("");
        // 设置内容
        builder.setMessage(msg);
        // 内容对齐方式居中
        builder.setGravity(Gravity.CENTER);
        builder.setTextSize(18);
        // 设置点击空白处，不能取消对话框
        builder.setCancelable(false);
        // 内容加粗
        builder.setBold(true);
        // 设置内容颜色
        builder.setMessageColor(Garsadex_f.Garsadex_b.Garsadex_vL);
        // 设置按钮
        builder.setPositiveButton(Garsadex_f.Garsadex_c.R2,
            new DialogInterface.OnClickListener()
            {
                // Pressing the only button ends the flow: the state goes back to None so the next
                // event is handled again.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mUploadState = UploadState.UploadStateNone;
                    dialog.dismiss();
                }
            }, Garsadex_f.Garsadex_b.Garsadex_zP);
        mNoNeedProcessDialog = builder.create();
        mNoNeedProcessDialog.show();
    }

    /**
     * A toast has no state or restore path, so only a missing foreground activity stops it.
     */
    private void showNoNeedProcessToast(String msg)
    {
        final Activity topVisibleActivity = Foreground.get().getTopActivity();
        if (topVisibleActivity == null)
        {
            SFLogN.warn2(TAG, "showNoNeedProcessToast failed", "topActivity is empty");
            return;
        }
        Toast.makeText(topVisibleActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 如果没有显示进度对话框直接显示
     */
    final void showProcessDialogIfNeed()
    {
        // Reuses a dialog that is already visible, so repeated progress or result events update
        // one dialog rather than stacking several.
        if (isShowing(mUploadProgressDialog))
        {
            SFLogN.info(TAG, "mUploadProgressDialog is showing, ignore");
            return;
        }

        final Activity topVisibleActivity = Foreground.get().getTopActivity();
        if (topVisibleActivity == null)
        {
            SFLogN.warn2(TAG, "showProcessDialogIfNeed ignored", "topActivity is empty");
            return;
        }

        mTopActivity = topVisibleActivity;
        // The singleton is passed as the progress listener, so retry, close and run-background
        // choices come back to this manager; mUploadState is not changed here and callers set it.
        mUploadProgressDialog = new UploadLogProgressDialog(topVisibleActivity, getInstance());
        mUploadProgressDialog.show();
    }

    /**
     * Reached when the user declines in the first dialog; if no activity is on top it returns and
     * mUploadState is unchanged.
     */
    private void showSecondaryConfirmDialog()
    {
        final Activity topVisibleActivity = Foreground.get().getTopActivity();
        if (topVisibleActivity == null)
        {
            SFLogN.warn2(TAG, "onCancelShare ignored", "topActivity is empty");
            return;
        }

        mTopActivity = topVisibleActivity;

        mUploadState = UploadState.UploadStateShowConfirmDialog;
        CommonDialog.Builder builder = new CommonDialog.Builder(topVisibleActivity);
        // 设置标题
        builder.setTitle(Garsadex_f.Garsadex_c.M2);
        // 设置内容
        builder.setMessage(Garsadex_f.Garsadex_c.N2);
        // 内容对齐方式居中
        builder.setGravity(Gravity.CENTER);
        // 设置点击空白处，不能取消对话框
        builder.setCancelable(false);
        // 设置按钮
        builder.setPositiveButton(Garsadex_f.Garsadex_c.P2,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Confirming a second time starts the same upload as allowing it in the first
                    // dialog.
                    startUploadLog(dialog);
                }
            });
        builder.setNegativeButton(Garsadex_f.Garsadex_c.O2,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Resetting to None before telling the SDK means the refusal ends the flow
                    // even if the SDK call fails.
                    mUploadState = UploadState.UploadStateNone;
                    SFLogN.info(TAG, "refuseUploadLog: " + mCurrentRandCode);
                    if (isInjectSDK())
                    {
                        SFSecuritySDKFactory.getInstance().getSecuritySDK()
                                .refuseUploadLog(mCurrentRandCode);
                    }
                    else
                    {
                        SDKFacade.getInstance().refuseUploadLog(mCurrentRandCode);
                    }
                }
            });

        mSecondaryConfirmDialog = builder.create();
        mSecondaryConfirmDialog.show();
    }

    /**
     * Either shows the permission dialog now or keeps retrying every DELAY_TO_SHOW_DIALOG_TIME_MS
     * (5000 ms) until a visible, allowed activity is on top.
     */
    final void showUploadLogDialog(final String randCode, final String title, final String content)
    {
        Activity topVisibleActivity = Foreground.get().getTopActivity();

        SFLogN.info(TAG, "showUploadLogDialog called: " + topVisibleActivity);

        if (topVisibleActivity == null)
        {
            // The DelayShow state makes handleUploadLogEventOnMainThread ignore new events while
            // the retry is pending.
            mUploadState = UploadState.UploadStateDelayShowUploadDialog;
            SFLogN.info(TAG, "topActivity is null, delay to handle it");
            // Tagged with mDelayShowToken so notifyLogout can cancel every pending retry in one
            // removeCallbacksAndMessages call.
            mMainHandler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                    showUploadLogDialog(randCode, title, content);
                }
            }, mDelayShowToken, SystemClock.uptimeMillis() + DELAY_TO_SHOW_DIALOG_TIME_MS);
            return;
        }
        if (!isAllowShowDialogOnActivity(topVisibleActivity))
        {
            mUploadState = UploadState.UploadStateDelayShowUploadDialog;
            SFLogN.info(TAG, "topActivity not allow show Dialog, delay to handle it");
            mMainHandler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                    showUploadLogDialog(randCode, title, content);
                }
            }, mDelayShowToken, SystemClock.uptimeMillis() + DELAY_TO_SHOW_DIALOG_TIME_MS);
            return;
        }

        // Another call for a dialog already on screen is dropped; the first task's code, title and
        // content stay in force.
        if (isShowing(mUploadLogDialog))
        {
            SFLogN.warn2(TAG, "showUploadLogDialog ignored", "mUploadLogDialog is showing now");
            return;
        }

        // A leftover progress or result dialog is closed so the new permission prompt is not
        // hidden behind it.
        if (isShowing(mUploadProgressDialog))
        {
            dismissDialog(mUploadProgressDialog);
            SFLogN.warn2(TAG, "dismiss mProcessDialog before show mUploadLogDialog",
                "mProcessDialog is showing now");
        }

        mUploadState = UploadState.UploadStateShowUploadDialog;

        mTopActivity = topVisibleActivity;

        // Saves the task so restore can rebuild this prompt, and so progress events can be matched
        // against this code.
        mCurrentRandCode = randCode;
        mTitle = title;
        mMsg = content;
        mUploadLogDialog = new UploadLogEventDialog(topVisibleActivity, title, content, getInstance());
        mUploadLogDialog.show();
    }

    /**
     * 开始上传日志
     * 
     * @param dialog 触发上传的对话框
     */
    final void startUploadLog(DialogInterface dialog)
    {
        // Shared by the first dialog, the second confirmation and the retry button; each passes
        // the dialog that triggered it.
        SFLogN.info(TAG, "startUploadLog called");

        // An empty randCode means no task was accepted: nothing is uploaded, and the manager takes
        // new tasks again.
        if (TextUtils.isEmpty(mCurrentRandCode))
        {
            SFLogN.warn2(TAG, "startUploadLog ignored", "mCurrentRandCode is empty");
            mUploadState = UploadState.UploadStateNone;
            return;
        }

        // dismiss is called with no null check, so dialog must be non-null once a task code is
        // set.
        dialog.dismiss();

        mUploadState = UploadState.UploadStateShowProgress;

        // Any existing progress or failure dialog is discarded, so a retry always begins with a
        // new dialog.
        dismissDialog(mUploadProgressDialog);
        showProcessDialogIfNeed();

        if (isInjectSDK())
        {
            SFSecuritySDKFactory.getInstance().getSecuritySDK().uploadLog(mCurrentRandCode);
        }
        else
        {
            SDKFacade.getInstance().uploadLog(mCurrentRandCode);
        }

    }

    /***********************************
     * 外部接口
     ***********************************/

    /**
     * 将上传日志任务抛到主线程处理
     * 
     * @param randCode 任务随机码
     * @param title 任务标题
     * @param conentId 任务内容
     * @param action 包名
     */
    public void handleUploadLogEvent(final String randCode, final String title,
            final String conentId, final String action)
    {
        // Callers may be on SDK threads; the work runs later on the main looper, in the order the
        // events were posted.
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                handleUploadLogEventOnMainThread(randCode, title, conentId, action);
            }
        });
    }

    /**
     * 初始化上传日志管理器
     */
    public void init()
    {
        SFLogN.info(TAG, "UploadLogManager init called");

        // Must run before any dialog reads its strings or colours from this class.
        Garsadex_f.Garsadex_a();

        // Registers for activity lifecycle events, which drive the restore and cleanup of dialogs.
        Foreground.get().addProxyListener(this);

        if (isInjectSDK())
        {
            SFSecuritySDKFactory.getInstance().getSecuritySDK().setUploadLogListener(getInstance());
        }
        else
        {
            SDKFacade.getInstance().setUploadLogListener(getInstance());
            // A logout listener is registered only on the SDKFacade path; with the injected SDK,
            // logout cleanup depends on notifyLogout being called from outside.
            SDKFacade.getInstance().registerLogoutListener(this);
        }
    }

    /**
     * May be called from any thread; the cleanup is posted so it runs on the main thread after any
     * events already queued.
     */
    public void notifyLogout()
    {
        SFLogN.info(TAG, "onLogout called, dismiss all dialog");
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Cancels delayed prompt retries first, so none can reopen a dialog after logout.
                mMainHandler.removeCallbacksAndMessages(mDelayShowToken);
                dismissAllDialog();
                mUploadState = UploadState.UploadStateNone;
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        SFLogN.info(TAG, "onActivityCreated: " + Foreground.get().getTopActivity());
    }

    /**
     * Only the activity that last hosted a dialog matters; the state is kept, so a dialog closed
     * here can be rebuilt when another activity starts.
     */
    @Override
    public void onActivityDestroyed(Activity activity)
    {
        SFLogN.info(TAG, "onActivityDestory: " + activity + "topActivity: " + mTopActivity);

        if (activity == mTopActivity)
        {
            dismissAllDialog();
        }

    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    // 当activity调用onStart后会先调用该方法
    @Override
    public void onActivityStarted(Activity activity)
    {
        // When the activity that last hosted a dialog starts again, nothing is rebuilt; a
        // different activity starting triggers the restore.
        SFLogN.info(TAG, "onActivityStarted: " + Foreground.get().getTopActivity());
        // 最近展示过Dialog的Activity与回到前台的activity不为同一处时
        if (null != mTopActivity && activity != mTopActivity)
        {
            restoreActivityIfNeed();
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
    }

    /**
     * The dialog is closed here and again inside startUploadLog; a second dismiss of a closed
     * dialog has no visible effect.
     */
    @Override
    public void onAllowShare(DialogInterface dialog)
    {
        SFLogN.info(TAG, "onAllowShare called");

        if (null != dialog)
        {
            dialog.dismiss();
        }

        startUploadLog(dialog);
    }

    /**
     * Declining does not end the task; it moves on to the second confirmation, where the refusal
     * is actually sent.
     */
    @Override
    public void onCancelShare(DialogInterface dialog)
    {
        if (null != dialog)
        {
            dialog.dismiss();
        }

        showSecondaryConfirmDialog();
    }

    /**
     * Closing the progress or result dialog ends the flow, so the next event is handled from
     * scratch.
     */
    @Override
    public void onClose(DialogInterface dialog)
    {
        SFLogN.info(TAG, "onClose called");
        dialog.dismiss();
        mUploadState = UploadState.UploadStateNone;
    }

    @Override
    public void onLogout(SFLogoutType logoutType, SFBaseMessage garsadexMessage)
    {
        notifyLogout();
    }

    /**
     * Reuses the current task code, so a retry uploads the same task again with a new progress
     * dialog.
     */
    @Override
    public void onRetry(DialogInterface dialog)
    {
        SFLogN.info(TAG, "onRetry called");
        startUploadLog(dialog);
    }

    /**
     * The upload goes on with no dialog; progress events are then ignored, but success or failure
     * still brings the result dialog back.
     */
    @Override
    public void onRunBackground(DialogInterface dialog)
    {
        SFLogN.info(TAG, "onRunBackground called");
        dialog.dismiss();
        mUploadState = UploadState.UploadStateRunbackground;
    }

    /**
     * 上传日志事件回调接口，任务等待用户确认
     * 
     * @param randCode 任务随机码
     * @param title 任务标题
     * @param conentId 任务内容
     * @param action 包名
     */
    @Override
    public void onUploadLog(String randCode, String title, String conentId, String action)
    {
        SFLogN.info(TAG, "onUploadLog, title: " + title + ", content: " + conentId + ", randCode: "
                + randCode + ", packageName: " + action);
        // Hands the work to the main thread, where all state changes for a new task happen.
        handleUploadLogEvent(randCode, title, conentId, action);
    }

    @Override
    public void onUploadLogFail(final String randCode, final int code, final String message)
    {
        SFLogN.info(TAG, "onUploadLogFail, code: " + code + ", message: " + message + ", randCode: "
                + randCode);
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The state is set before the dialog is created, so a restore triggered in between
                // would rebuild the failure view.
                mUploadState = UploadState.UploadStateShowFailedResult;
                showProcessDialogIfNeed();

                // Kept so restoreActivityIfNeed can show the same error on another activity.
                mErrCode = code;
                mErrorMsg = message;

                if (null != mUploadProgressDialog)
                {
                    mUploadProgressDialog.notifyUploadResult(false, code, message);
                }
            }
        });
    }

    /**
     * 上传日志进度更新回调
     * 
     * @param randCode 任务随机码
     * @param uploadSize 已上传大小
     * @param totalSize 总大小
     */
    @Override
    public void onUploadLogProgress(final String randCode, final int uploadSize, final int totalSize)
    {
        SFLogN.debug(TAG, "onUploadLogProgress, randCode: " + randCode + ", totalSize: "
                + totalSize + ", uploadSize: " + uploadSize);

        // Checked on the calling thread against the volatile task code, so updates for stale tasks
        // are dropped before anything is posted.
        if (!TextUtils.equals(mCurrentRandCode, randCode))
        {
            SFLogN.warn2(TAG, "onUploadLogProgress event ignored", "progress randCode: " + randCode
                    + ", not equral current task randCode: " + mCurrentRandCode);
            return;
        }

        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // 如果当前不是UploadStateShowProgress 状态，那么忽略进度事件
                if (mUploadState != UploadState.UploadStateShowProgress)
                {
                    SFLogN.debug(TAG, "state: " + mUploadState
                            + ", not UploadStateShowProgress, ignore progress update event");
                    return;
                }

                // Multiplying by 100L keeps the product in long, so int sizes cannot overflow it.
                // For example, 512 of 2048 bytes gives 25. An unknown (zero) total shows 0.
                int progress = totalSize > 0 ? (int) (uploadSize * 100L / totalSize) : 0;
                // Recreates the dialog if it was closed, for example after the hosting activity
                // was destroyed.
                showProcessDialogIfNeed();
                // Saved before the dialog update so that a restore shows the latest value.
                mProgress = progress;
                SFLogN.info(TAG, "updateProgress: " + progress);
                if (null != mUploadProgressDialog)
                {
                    mUploadProgressDialog.updateProgress(progress);
                }
            }
        });
    }

    /**
     * 触发事件，但是还没有进行上传回调
     * 
     * @param randCode 任务随机码
     */
    @Override
    public void onUploadLogStart(String randCode)
    {
        // Only logged; the progress dialog is already shown by startUploadLog before this event
        // arrives.
        SFLogN.info(TAG, "onUploadLogStart called, content: " + randCode);
    }

    /**
     * 上传日志完成回调
     * 
     * @param randCode 任务随机码
     */
    @Override
    public void onUploadLogSuccess(final String randCode)
    {
        SFLogN.info(TAG, "onUploadLogSuccess called, randCode: " + randCode);
        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Shows the result even if the user had sent the upload to the background.
                showProcessDialogIfNeed();

                mUploadState = UploadState.UploadStateShowSuccessResult;
                if (null != mUploadProgressDialog)
                {
                    mUploadProgressDialog.notifyUploadResult(true, 0, "");
                }
                // Remembers which dialog showed this success, so the delayed close can tell
                // whether that dialog is still current.
                final UploadLogProgressDialog resultDialog = mUploadProgressDialog;
                mMainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Five seconds later the dialog is closed only if nothing has happened
                        // since: a new task or retry changes the state or replaces the dialog, and
                        // then this timer does nothing.
                        if (UploadState.UploadStateShowSuccessResult != mUploadState
                                || resultDialog != mUploadProgressDialog)
                        {
                            return;
                        }
                        dismissDialog(mUploadProgressDialog);
                        mUploadState = UploadState.UploadStateNone;
                    }
                }, UPLOAD_SUCCESS_RESULT_DIALOG_KEEP_TIME_MS);
            }
        });

    }

    /**
     * Entries are added to the list, never replaced or removed, so each call widens the set of
     * activities where prompts are deferred; null is rejected and an empty list changes nothing.
     */
    public void setDisallowShowDialogActivities(List<String> activities)
    {
        if (null == activities)
        {
            SFLogN.warn2(TAG, "setDisallowShowDialogActivities failed", "invalid activities");
            return;
        }

        SFLogN.info(TAG, "setDisallowShowDialogActivities: " + activities);

        mDisallowShowDialogActivities.addAll(activities);
    }

}
