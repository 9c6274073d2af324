/*
 * Runs a VPN login flow driven by an AuthPresenter: it shows a simulated progress bar, receives
 * results through the AuthContract.View callbacks, and reports each outcome through the
 * presenter's goBackToThirdPartyWork before sending the task to the background. Each onResume
 * decides whether to handle an incoming request or show the connected-status view, using isShow
 * and mIsVpnPermissionActive, which showProgressBar, dismissProgressBar and onActivityResult set.
 * Logout runs through dingTalkClick, which waits on a worker thread until the VPN service stops,
 * then posts to AuthHandler to close the waiting dialog and returns to MainActivity.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.presenter.AuthContract;
import com.garsadex.ssl.miniconnect.presenter.impl.AuthPresenter;
import com.garsadex.ssl.miniconnect.services.KeepLiveService;
import com.garsadex.ssl.miniconnect.utils.Common;

import java.lang.ref.WeakReference;

public class AuthActivity extends AppCompatActivity implements AuthContract.View {
    /**
     * Both this and WZ_ERROR_MESSAGE_CHINA are matched as substrings in getZwWxErrorMsg; this one
     * is also the replacement text.
     */
    public static final String ZW_WZ_ERROR_MESSAGE_CHINA = "政务微信免登录认证失败";
    public static final String ZW_WZ_ERROR_MESSAGE_ENGLISH = "Qyweixin auth failed!";
    public static final String WZ_ERROR_MESSAGE_CHINA = "企业微信免登录";




    /**
     * English text of the VpnService grant failure as it arrives in authMessage; onLoginFailed
     * swaps it for the localized string resource.
     */
    private static final String GRANT_VPN_SERVICE_FAILED = "To grant the right to use VpnService failed";
    /**
     * Upper limit of the simulated progress animation; real progress values below it are not drawn
     * on the bar.
     */
    private static final int SIMULATE_PROGRESS = 90;
    private static final String TAG = "AuthActivity";
    private LinearLayout mVpnStatusLayout = null;
    private RelativeLayout mProgressLayout = null;
    private ProgressDialog mProgressDialog = null;
    private ProgressBar mLoginProgress = null;
    private TextView mLoginProgressPercent = null;
    private TextView mLoginProgressInfo = null;
    /**
     * True while the login progress bar is visible; it stops onResume from handling the intent
     * again and blocks back navigation.
     */
    public boolean  isShow = false;

    private GarsadexAuthManager mSFManager = null;
    private AlertDialog mDialog = null;
    private static final int STOP_PROGRESS_DIALOG = 1;
    /**
     * Created with the activity and holds it only weakly.
     */
    final AuthHandler handler = new AuthHandler(this);

    /**
     * Set in onActivityResult when the VPN permission dialog returns, so the onResume right after
     * it skips the status check.
     */
    private boolean mIsVpnPermissionActive =false;
    AuthPresenter mAuthPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ding_talk);
        initView();
        mAuthPresenter = new AuthPresenter(this);
    }

    private void initView() {

        mVpnStatusLayout = findViewById(R.id.vpn_status_layout);
        mProgressLayout = findViewById(R.id.progress_bar_container);
        mLoginProgress = mProgressLayout.findViewById(R.id.LoginProgress);
        mLoginProgressPercent = mProgressLayout.findViewById(R.id.LoginProgressPercent);
        mLoginProgressInfo = mProgressLayout.findViewById(R.id.LoginProgressInfo);
    }

    @Override
    protected void onResume() {
        Log.info(TAG, "onResume");
        // A request is handled only when no login is in progress; otherwise, unless returning from
        // the permission dialog, the status view is shown and, if the VPN service has stopped, the
        // user is sent to MainActivity.
        if (!isShow && mAuthPresenter.checkIntent()) {
            mAuthPresenter.responseRemoteAction();
        } else if (!mIsVpnPermissionActive) {
            mProgressLayout.setVisibility(View.GONE);
            mVpnStatusLayout.setVisibility(View.VISIBLE);
            if (!VpnServiceManager.getInstance().checkServiceRunning()) {
                startActivity(new Intent(AuthActivity.this, MainActivity.class));
                finish();
            }
        }
        // the VPN permission dialog has closed: later resumes check the status again
        mIsVpnPermissionActive = false;

        super.onResume();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including the one in
        // onLoginSuccess, return the new intent instead of the one that created the activity.
        setIntent(intent);
    }

    /**
     * Dismisses and forgets the current alert only if it is still showing.
     */
    final void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Returns an empty string for null or empty input. When the presenter reports client type 2
     * and the message contains either marker, it becomes the fixed failure text; for example a
     * message containing ZW_WZ_ERROR_MESSAGE_ENGLISH yields ZW_WZ_ERROR_MESSAGE_CHINA. Any other
     * message is returned unchanged.
     */
    public String getZwWxErrorMsg(String oldMessage)
    {
        if(TextUtils.isEmpty(oldMessage))
        {
            return "";
        }
        if(2 == mAuthPresenter.getCurrentClientType()
                && (oldMessage.contains(ZW_WZ_ERROR_MESSAGE_ENGLISH) || oldMessage.contains(WZ_ERROR_MESSAGE_CHINA)))
        {
            return ZW_WZ_ERROR_MESSAGE_CHINA;
        }
        return oldMessage;
    }
    @Override
    public void onLoginSuccess() {
        Common.is_password_login= false;
        // Clears the action on the current intent before the success is reported.
        getIntent().setAction(null);
        mAuthPresenter.goBackToThirdPartyWork(ErrorCode.SUCCESS.value(), "", "");

        dismissProgressBar();

        // Sends the whole task to the background, then starts KeepLiveService.
        moveTaskToBack(true);
        startService(new Intent(this, KeepLiveService.class));
    }

    @Override
    public void onLoginFailed(ErrorCode errorCode, String authMessage, String userId) {

        if (GRANT_VPN_SERVICE_FAILED.equals(authMessage))
        {
            authMessage = getString(R.string.grant_vpn_service_failed);
        }
        String errorMessage = getZwWxErrorMsg(authMessage);

        createDialog(errorMessage, userId);
    }

    @Override
    public void onLoginProcess(int taskId, BaseMessage message) {
        // This callback reports UNKNOWN_ERROR with an empty message and user id, then hides the
        // bar and backgrounds the task without showing a dialog.
        mAuthPresenter.goBackToThirdPartyWork(ErrorCode.UNKNOWN_ERROR.value(), "", "");

        dismissProgressBar();
        moveTaskToBack(true);
    }

    @Override
    public void onUpdateLoginProgressInfo(LoginProgress loginProgress) {
        if (isShow) {
            int progress = loginProgress.value();

            // With SIMULATE_PROGRESS at 90, a value of 50 leaves the animated bar as it is while
            // 95 sets it to 95%; the description text is updated for every value.
            if (progress >= SIMULATE_PROGRESS) {

                mLoginProgress.setProgress(progress);
                mLoginProgressPercent.setText(String.valueOf(progress) + "%");
            }

            mLoginProgressInfo.setText(LoginProgress.getLoginProgressDesc(loginProgress));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 marks the VPN permission result; Android delivers onActivityResult before
        // onResume, so setting the flag here suppresses the status check in that resume.
        if (requestCode == 1) {
            mIsVpnPermissionActive = true;
            mAuthPresenter.requestL3vpnResult(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startVpnInitAndLogin() {

        mProgressLayout.setVisibility(View.GONE);
        mVpnStatusLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBar() {
        isShow = true;
        mProgressLayout.setVisibility(View.VISIBLE);
        // Starts the animation from 0 toward SIMULATE_PROGRESS.
        new updateProgressBarAsyncTask().execute(SIMULATE_PROGRESS);

    }

    /**
     * Closes any earlier alert first so mDialog tracks a single dialog. The dialog cannot be
     * cancelled, so OK is the only way out; it reports LOGIN_FAILED with the shown message and
     * user id, backgrounds the task and hides the progress bar.
     */
    private void createDialog(final String showMsg, final String userId) {
        closeDialog();
        mDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_hint)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        mAuthPresenter.goBackToThirdPartyWork(ErrorCode.LOGIN_FAILED.value(), showMsg, userId);

                        moveTaskToBack(true);

                        dismissProgressBar();
                        closeDialog();
                    }
                })
                .setMessage(showMsg).setCancelable(false)
                .create();
        mDialog.show();
    }

    @Override
    public void dismissProgressBar() {
        isShow = false;
        mProgressLayout.setVisibility(View.GONE);
    }

    public void dingTalkClick(View view){

        // Only the logout button is handled: after the logout call, a worker thread polls the VPN
        // service every 100 ms until it stops running, asks the handler to close the waiting
        // dialog, and opens MainActivity.
        if (view.getId() == R.id.logout_button){

            //注销
            createWaitingProgressDialog();
            Common.vpnLogout();
            final VpnServiceManager vpnServiceManager = VpnServiceManager.getInstance();
            Thread  threadMonitorServiceStatus = new Thread(){
                public void run() {
                        while (vpnServiceManager.checkServiceRunning()){
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged; polling goes on.
                                Log.error(TAG,"Interrupted Exception");
                            }
                        }
                        Message message = Message.obtain();
                        message.what = STOP_PROGRESS_DIALOG;
                        handler.sendMessage(message);
                        Intent intent = new Intent(AuthActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                }
            };
            threadMonitorServiceStatus.start();

        }

    }


    protected void createWaitingProgressDialog() {
        // A new spinner dialog is created only when none is showing, so repeated calls do not
        // stack dialogs.
        if(mProgressDialog == null || !mProgressDialog.isShowing()){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setTitle("");        
            int messageId;
            messageId = R.string.str_logout_waiting;
            mProgressDialog.setMessage(getString(messageId));
            mProgressDialog.setCancelable(false);

            mProgressDialog.show();
        }
    }

    protected void cancelWaitingProgressDialog() {
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Holds the activity through a weak reference so queued messages do not keep a destroyed
     * activity alive; STOP_PROGRESS_DIALOG is ignored once the activity is gone or finishing.
     */
    static class AuthHandler extends Handler {
        private final WeakReference<AuthActivity> activityWeakReference;

        private AuthHandler(AuthActivity activity) {
            activityWeakReference = new WeakReference<AuthActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case STOP_PROGRESS_DIALOG:
                    AuthActivity activity = activityWeakReference.get();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    activity.cancelWaitingProgressDialog();
                    break;
                default:
                    break;
            }

        }


    }

    @Override
    public void onBackPressed() {
        Log.info(TAG,"onBackPressed start");
        // While the progress bar is up, back shows a hint instead of leaving the screen.
        if (isShow){
            Log.info(TAG,"onBackPressed start if");
            Toast.makeText(this, R.string.str_should_logout_hint, Toast.LENGTH_SHORT).show();
        }
        else{
            Log.info(TAG,"onBackPressed start else");
            super.onBackPressed();
        }


    }

    @Override
    protected void onStop() {
        // Dismissing here also covers the case where AuthHandler skipped it because the activity
        // was already finishing.
        cancelWaitingProgressDialog();
        Log.info(TAG,"onStop");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.info(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * bgAlpha is written to the window's alpha attribute with dim-behind enabled; values run from
     * 0, transparent, to 1, opaque.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    public void closePopupWindow(PopupWindow popWindow) {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }

    }


    /**
     * Animates the bar from 0 to the given maximum in steps of 1, one step every 10 ms, so a
     * maximum of 90 takes about 0.9 s.
     */
    public class updateProgressBarAsyncTask extends AsyncTask<Integer, Integer, Void> {
        int progress = 0;

        @Override
        protected void onPreExecute() {

            progress = 0;
            mLoginProgress.setProgress(0);
            mLoginProgressPercent.setText("0%");
        }

        @Override
        protected Void doInBackground(Integer... params) {
            int max = params[0];
            while (progress < max) {
                progress = ++progress;
                publishProgress(progress);
                SystemClock.sleep(10);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int value = values[0];

            // A step lower than what the bar already shows is skipped, so a higher real value set
            // by onUpdateLoginProgressInfo is never pulled back by the animation.
            if (mLoginProgress.getProgress() > value) {

                return;
            }

            mLoginProgress.setProgress(value);
            mLoginProgressPercent.setText(String.valueOf(value) + "%");
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }
}
