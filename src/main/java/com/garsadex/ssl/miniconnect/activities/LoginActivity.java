/*
 * Collects a server address, user name and password, runs the login through the hybrid auth
 * singleton, and opens the user home screen on success. At creation it first tries an automatic
 * login from locally stored tickets. For an SDP server it starts the tunnel at once and waits for
 * the tunnel callback; otherwise it requests ticket auth and waits for a login result. A manual
 * login checks the fields and then starts password auth, and the manager answers with failure,
 * success or a request for another factor, which a dialog collects and commitAdditional submits.
 * One waiting spinner and one auth dialog are opened and closed across these callbacks, and the
 * stored auto-login flag decides whether a success counts as a password login.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.DiagnoseManager;
import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFTunnelStatus;
import com.garsadex.sdk.base.SFTunnelStatusListener;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.ChallengeMessage;
import com.garsadex.ssl.ChangePswMessage;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.RandCodeListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.SmsMessage;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.SFUtils;
import com.garsadex.ssl.miniconnect.utils.GarsadexAuthDialog;
import com.garsadex.ssl.miniconnect.utils.SpUtils;

import java.net.URL;

/**
 * The manager holds this activity in three roles: login result listener (set in initLoginParms),
 * tunnel status listener only while an SDP tunnel is starting, and rand code listener once a
 * graphic-code dialog has been built.
 */
public class LoginActivity extends AppCompatActivity implements SFTunnelStatusListener, LoginResultListener, RandCodeListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Compared exactly with the error text in onLoginFailed, so that this message is shown as a
	 * localized string.
	 */
	private static final String GRANT_VPN_SERVICE_FAILED = "To grant the right to use VpnService failed";

	/**
	 * Seconds before the SMS resend button is enabled again, used when the message is not an
	 * SmsMessage or gives a negative countdown.
	 */
	private static final int DEFAULT_SMS_COUNTDOWN = 30;

	// 混合认证模块接口
	HybridAuthManager mSFManager = null;
	
	// 默认VPN隧道模式为L3VPN
	private IConstants.VPNMode mVpnMode = IConstants.VPNMode.L3VPN;

	// 记录输入的VPN地址
	String mVpnAddress = "";
	/**
	 * Set only by getValueFromView after a successful parse, and used as the server for
	 * startPasswordAuthLogin.
	 */
	private URL mVpnAddressURL = null;
	
	// 记录输入的用户名和密码
	private String mUserName = "";
	private String mUserPassword = "";
	/**
	 * Only 1 reaches startPasswordAuthLogin; any other value makes startVPNInitAndLogin show an
	 * unsupported-type toast and makes getValueFromView skip the user name check.
	 */
	private int mAuthMethod = 1;// 指示登录时采用的认证方式，1为密码认证
	private int mSmsRefreshTime = DEFAULT_SMS_COUNTDOWN;

	private TextView mLoginhelp;//登录帮助
	// 混合方式登录过程弹出的Dialog
	private AlertDialog mDialog = null;
	
	// 系统界面元素
	EditText mIPEditText = null;

	private EditText mUserNameEditView = null;
	private EditText mUserPasswordEditView = null;

	private Button mLoginButton = null;
	private ImageView mRandCodeView = null;
	/**
	 * Shared by every login step; a new one is built only when none is showing.
	 */
	private ProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
		// Must run before the next line, because it is what assigns mSFManager; without it the
		// isSDPServer call has no manager.
		initLoginParms();
		boolean available = false;
		try {
			if (mSFManager.isSDPServer()) {
				//如果是sdp，就只检测本地ticket
				available = mSFManager.startTicketAuthLogin(LoginActivity.this);
				if (available) {
					//如果sdp本地资源不为空，则开启资源尝试自动登录
					createWaitingProgressDialog();
					// Registered before startTunnel so that onTunnelStarted, which finishes the
					// SDP auto-login, reaches this activity.
					mSFManager.registerTunnelStatusListener(this);
					mSFManager.startTunnel();
				}
			} else {
				//如果是传统VPN，就只检测本地资源
				available = mSFManager.ticketAuthAvailable();
				if (available) {
					//如果传统VPN本地资源不为空，则开启ticket请求尝试自动登录
					createWaitingProgressDialog();
					mSFManager.startTicketAuthLogin(this);
				}
			}
		} catch (Exception e) {
			cancelWaitingProgressDialog();
			Log.info(TAG, "SFException:%s", e);
		}
		Log.info(TAG, "Common.IS_AUTO_LOGIN result is:" + available);
		// Read back in handleLoginSuccess to tell an automatic login from a password login.
		SpUtils.getInstance(this).putBoolean(Common.IS_AUTO_LOGIN, available);
		// Views are looked up only after auto-login has started; setLoginInfo must follow initView
		// because it writes into those fields.
		initView();
		initClickEvents();
		setLoginInfo();
    }

	private void initView() {
		mIPEditText = (EditText) findViewById(R.id.svpn_ip_editView);
		mUserNameEditView = (EditText) findViewById(R.id.svpn_username_editView);
		mUserPasswordEditView = (EditText) findViewById(R.id.svpn_userPassword_editView);
		mLoginButton = (Button) findViewById(R.id.svpn_login_button);
		mLoginhelp = (TextView) findViewById(R.id.tv_login_help);
	}

	/**
	 * 初始化按钮点击事件，包括登录、切换到帮助页面
	 */
	private void initClickEvents() {
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills mVpnAddress, mVpnAddressURL, mUserName and mUserPassword, which
				// startVPNInitAndLogin then reads.
				if (!getValueFromView()) {
					return;
				}

				DiagnoseManager.getInstance().setAddress(mVpnAddress);
				startVPNInitAndLogin();
			}
		});

		mLoginhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The help page needs only the address, so here it is checked for emptiness but
				// not parsed as a URL.
				mVpnAddress = mIPEditText.getText().toString().trim();
				if (TextUtils.isEmpty(mVpnAddress)) {
					Toast.makeText(LoginActivity.this, R.string.str_vpn_address_is_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				DiagnoseManager.getInstance().setAddress(mVpnAddress);
				Intent intent = new Intent(getApplication(), LoginHelpActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 登录时初始化用户名、密码和服务器地址
	 */
	private void setLoginInfo() {
		// Mode 0 is MODE_PRIVATE. The defaults are the current field values, so on first run the
		// fields stay empty.
		SharedPreferences settings = getSharedPreferences("config", 0);
		mVpnAddress = settings.getString("mVpnAddress", mVpnAddress);
		mUserName = settings.getString("mUserName", mUserName);
		mUserPassword = settings.getString("mUserPassword", mUserPassword);
		mIPEditText.setText(mVpnAddress);
		mUserNameEditView.setText(mUserName);
		mUserPasswordEditView.setText(mUserPassword);
	}

	/**
	 * 检查界面填写的数据
	 */
    final boolean getValueFromView() {
		mVpnAddress = mIPEditText.getText().toString().trim();
		if (TextUtils.isEmpty(mVpnAddress)) {
			Toast.makeText(LoginActivity.this, R.string.str_vpn_address_is_empty, Toast.LENGTH_SHORT).show();
			return false;
		}

		Log.info(TAG, "getValueFromView address:" + mVpnAddress);
		URL url = null;
		try {
			url = new URL(mVpnAddress);
		} catch (Exception e) {
			String input = mVpnAddress;
			if (!input.startsWith("http://") && !input.startsWith("https://")) {
				String afterChange = "http://" + input;
				try {
					url = new URL(afterChange);
				} catch (Exception e1) {
					Log.error(TAG, "new url faialed,user_input:" + mVpnAddress, e);
					Log.error(TAG, "new url faialed,after add http:// url:" + afterChange, e1);
				}
			} else {
				Log.error(TAG, "new url faialed,user_input:" + mVpnAddress, e);
			}
		}

        if (url == null) {
            Toast.makeText(LoginActivity.this, R.string.str_url_error, Toast.LENGTH_SHORT).show();
            return false;
        }
		mVpnAddressURL = url;

		//如果是密码认证，就检查用户名是否为空
        if (mAuthMethod == 1) {
			// Both values are trimmed, but only the user name must be non-empty; an empty password
			// is passed on as is.
			mUserName = mUserNameEditView.getText().toString().trim();
			mUserPassword = mUserPasswordEditView.getText().toString().trim();
            if (TextUtils.isEmpty(mUserName)) {
                Toast.makeText(LoginActivity.this, R.string.str_username_is_empty, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * VPN登录
	 */
	final void startVPNInitAndLogin() {
		if(isFinishing()) return;

		// Sets the result listener and timeout again on each attempt, since the singleton may have
		// been reconfigured since onCreate.
		initLoginParms();
		// 以下认证登录需要异步等待服务端回应，在此处展示等待对话框
		createWaitingProgressDialog();
		try {
			//如果非密码认证，则提示不支持
			if (mAuthMethod != 1) {
				Toast.makeText(this, R.string.str_auth_type_error, Toast.LENGTH_SHORT).show();
			} else {
			    //启动登录之前，将自动登录标志置为false
				SpUtils.getInstance(this).putBoolean(Common.IS_AUTO_LOGIN, false);
				//启动密码认证
				mSFManager.startPasswordAuthLogin(this, mVpnAddressURL, mUserName, mUserPassword);
			}
		} catch (SFException e1) {
			// A thrown SFException means no result callback will arrive, so the spinner is
			// dismissed here.
			Log.info(TAG, "SFException:%s", e1);
			cancelWaitingProgressDialog();
			Toast.makeText(LoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 在对VPN发起登录之前，初始化登录状态
	 */
	private void initLoginParms() {
		mSFManager = HybridAuthManager.getInstance();
		try {
			// 设置登录结果监听器
			mSFManager.setLoginResultListener(this);
		} catch (SFException e1) {
			Log.info(TAG, "SFException:%s", e1);
		}
		
		// 设置登录HTTP超时时间，单位(秒)，这里设置为10s
		mSFManager.setAuthConnectTimeOut(10);
	}

	// 用户登录失败，错误信息在errorStr中
    @Override
    public void onLoginFailed(ErrorCode errorCode, String errorStr, String pwdLeftMsg) {
		Log.error(TAG, "LoginActivity onLoginFailed errorStr is:" + errorStr);
		cancelWaitingProgressDialog();
		closeDialog();

		// Replaces the SDK's exact English text for a refused VPN grant with the localized
		// message; any other text is shown after the generic failure prefix.
		if (GRANT_VPN_SERVICE_FAILED.equals(errorStr)) {
			errorStr = getString(R.string.grant_vpn_service_failed);
		}

		if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(LoginActivity.this, getString(R.string.str_login_failed) + errorStr, Toast.LENGTH_SHORT).show();
		} else {
            Toast.makeText(LoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
		}
	}

	// 登录中途，需要用户继续上传其他认证信息，通过对话框的方式收集到对应信息
    @Override
    public void onLoginProcess(int tfaType, BaseMessage baseMessage) {
		// Another factor is required, so the spinner gives way to the input dialog.
		cancelWaitingProgressDialog();

		String title = getString(R.string.str_next_auth) + SFUtils.getAuthTypeDescription(tfaType);
		Toast.makeText(this, title, Toast.LENGTH_SHORT).show();
		GarsadexAuthDialog builder = new GarsadexAuthDialog(this);
		// createAuthDialog assigns mDialog, which is why show() can follow directly.
		createAuthDialog(builder, tfaType, baseMessage);
		mDialog.show();
	}

	// 登录成功回调，SDP需要先启动隧道，隧道启动后再处理登录成功
    @Override
    public void onLoginSuccess() {
		// SDP reports success only after the tunnel is up, through onTunnelStarted. Traditional
		// VPN goes straight on, and handleLoginSuccess starts the tunnel itself.
		if (mSFManager.isSDPServer()) {
			mSFManager.registerTunnelStatusListener(this);
			mSFManager.startTunnel();
		} else {
			handleLoginSuccess();
		}
	}

	/**
	 * 存储输入的地址、用户名和密码
	 */
	private void saveLoginInfo() {
		SharedPreferences settings = getSharedPreferences("config", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Records the address that worked in the app cache as well as in preferences. commit()
		// writes synchronously before the activity finishes.
		AppsAuthDataCacheManager.getInstance().setSuccessAddress(mVpnAddress);
		editor.putString("mVpnAddress", mVpnAddress);
		editor.putString("mUserName", mUserName);
		editor.putString("mUserPassword", mUserPassword);
		editor.commit();
	}
	
	// 将请求码为1的结果转交给认证模块处理
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only request code 1 is forwarded to the auth module; super is called for every result.
		if (arg0 == 1) {
			mSFManager.onActivityResult(arg0, arg1);
		}
		super.onActivityResult(arg0, arg1, arg2);
	}
	
	// 创建对应的Dialog，创建的view对话框布局通过参数layoutId传入来区分，如手机验证码登录、普通用户&密码登录等
	public void createAuthDialog(GarsadexAuthDialog builder, final int tfaType, BaseMessage baseMessage) {
		// Closes any earlier dialog so only one is open, since mDialog is overwritten below.
		closeDialog();

		String title = SFUtils.getDialogTitle(tfaType);
		// The layout is chosen by tfaType, and createDialogView and commitAdditional look up view
		// IDs that must exist in that layout.
		int layoutId = SFUtils.getAuthDialogViewId(tfaType);
		final View view = createDialogView(tfaType, layoutId, baseMessage);
		builder.createDialog(title, view);
		builder.setPositiveButton(R.string.str_commit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 无论是否成功，都关闭当前对话框
				closeDialog();
				// commitAdditional shows the spinner, and the next callback from the manager
				// dismisses it or opens a new dialog.
				commitAdditional(tfaType, view);
			}
		});
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				closeDialog();
			}
		});
		mDialog = builder.create();
	}

	// 将用户输入的认证信息提交到服务器，并等待数据返回
	public void commitAdditional(int tfaType, View view) {
		createWaitingProgressDialog();

		try {
			// Each supported factor reads its own field from the dialog view and calls the
			// matching manager method; any other tfaType submits nothing.
			switch(tfaType){
				case 1: { // 密码认证
					EditText usernameEditText = (EditText) view.findViewById(R.id.et_username);
					EditText passwordEditText = (EditText) view.findViewById(R.id.et_password);

					mSFManager.doPasswordAuth(usernameEditText.getText().toString(), passwordEditText.getText().toString());
					break;
				}
				case 2:{ // 短信认证
					EditText smsEditText = (EditText) view.findViewById(R.id.et_verficationCode);
					mSFManager.doSMSAuth(smsEditText.getText().toString());
					break;
				}
				case 6:{ // 双因子认证
					EditText doubleFactorEditText = (EditText) view.findViewById(R.id.et_authAnswer);
					mSFManager.doRadiusAuth(doubleFactorEditText.getText().toString());
					break;
				}
				// This case has no braces, so its locals share the switch scope.
				case 22: // 图形校验码认证
					EditText randCodeEditText = (EditText) view.findViewById(R.id.et_graphCode);
					String randCode = randCodeEditText.getText().toString();
					mSFManager.doRandCodeAuth(randCode);
					break;
				case 7:{ // 动态令牌认证
					EditText tokenEditText = (EditText) view.findViewById(R.id.et_dynamicToken);
					mSFManager.doTokenAuth(tokenEditText.getText().toString());
					break;
				}
				case 18:{ // 修改密码
					EditText pwdEditext = (EditText) view.findViewById(R.id.et_newpwd);
					EditText prepwdEditext = (EditText) view.findViewById(R.id.et_renewpwd);
					String pwd = pwdEditext.getText().toString();
					// If the two entries differ, nothing is sent, so the spinner is dismissed here
					// because no callback will follow.
					if (pwd.equals(prepwdEditext.getText().toString())) {
						mSFManager.doRenewPasswordAuth(pwd);
					} else {
						cancelWaitingProgressDialog();
						Toast.makeText(LoginActivity.this, R.string.str_password_not_same, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			default:
				break;
			}
		} catch (SFException e) {
			Log.info(TAG, "SFException:%s", e);
			cancelWaitingProgressDialog();
			Toast.makeText(LoginActivity.this, R.string.str_login_failed, Toast.LENGTH_SHORT).show();
		}
	}

	// 创建相应的对话框布局，对不同认证方式作一些布局细节控制
	public View createDialogView(int tfaType, int layoutId, BaseMessage baseMessage) {
		// Inflated without a parent, because the view is handed to the dialog builder.
		View view = getLayoutInflater().inflate(layoutId, null);
		switch (tfaType) {
			case 2: // 短信认证
				TextView phoneNumberText = (TextView) view.findViewById(R.id.tv_tel);
				final Button button = (Button) view.findViewById(R.id.bt_getVerficationCode);

				String phoneNumber = "";
				if (baseMessage instanceof SmsMessage) {
					 phoneNumber = ((SmsMessage) baseMessage).getPhoneNum();
				}
				if (TextUtils.isEmpty(phoneNumber)) {
					phoneNumberText.setText(R.string.str_not_get_phone_number);
				} else {
					phoneNumberText.setText(getString(R.string.str_phone_number) + phoneNumber);
				}
				// Uses the server's countdown when the message is an SmsMessage and 30 seconds
				// otherwise; a negative server value also falls back to 30 inside
				// smsCountDownTimer.
				smsCountDownTimer(button, baseMessage instanceof SmsMessage
						? ((SmsMessage) baseMessage).getCountDown() : DEFAULT_SMS_COUNTDOWN);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 在后台线程重新获取短信验证码
						new AsyncTask<Void, Void, SmsMessage>(){
							@Override
							protected SmsMessage doInBackground(Void... params) {
								return mSFManager.reacquireSmsCode();
							}

							@Override
							protected void onPostExecute(SmsMessage smsMessage) {
								if (smsMessage != null) {
									smsCountDownTimer(button, smsMessage.getCountDown());
								}
							}
						}.execute();
					}
				});
				break;
			case 18: // 修改密码
				TextView policyText = (TextView) view.findViewById(R.id.tv_policy);
				String policy = "";
				if (baseMessage instanceof ChangePswMessage) {
					 policy = ((ChangePswMessage) baseMessage).getPolicyMsg();
				}
				if (TextUtils.isEmpty(policy)) {
					policyText.setText(R.string.str_no_policy);
				} else {
					policyText.setText(getString(R.string.str_policy_hint) + "\n" + policy);
				}
				break;
			case 6: // 双因子认证
				TextView challengeText = (TextView) view.findViewById(R.id.tv_reminder);

				String challengeMsg = "";
				if (baseMessage instanceof ChallengeMessage) {
					 challengeMsg = ((ChallengeMessage) baseMessage).getChallengeMsg();
				}
				if (TextUtils.isEmpty(challengeMsg)) {
					challengeText.setText(R.string.str_no_hint);
				} else {
					challengeText.setText(getString(R.string.str_hint) + challengeMsg);
				}
				break;
			case 22: // 图形校验码认证
				// Kept in a field because the image arrives later through onShowRandCode.
				mRandCodeView = (ImageView) view.findViewById(R.id.iv_graphCode);
				try {
					// The listener is set before reacquireRandCode so that the first image reaches
					// this activity.
					mSFManager.setRandCodeListener(this);
				} catch (SFException e1) {
					Log.info(TAG, "SFException:%s", e1);
				}
				mSFManager.reacquireRandCode();//认证设备的随机码
				// Tapping the image asks for a fresh code, which again arrives through
				// onShowRandCode.
				mRandCodeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSFManager.reacquireRandCode();
					}
				});
				break;
			default:
				break;
		}

		return view;
	}

	// 同一时刻只能有一个对话框显示，关闭可能显示的对话框
	final void closeDialog() {
		// The reference is cleared only when the dialog was showing; a hidden dialog keeps it
		// until createAuthDialog replaces it.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
			
	// 显示认证设备的随机验证码
    @Override
    public void onShowRandCode(Drawable drawable) {
		// Draws into the view from the most recently built graphic-code dialog.
		mRandCodeView.setImageDrawable(drawable);
	}

	/**
	 * 短信验证码的最小发送间隔时间
	 */
	final void smsCountDownTimer(final Button button, int smsCountDown) {
        // A negative value becomes 30, and 0 gives a timer that finishes at once. For example, 60
        // runs for 60000 ms with a tick every 1000 ms, so the label counts down from about 59 to 1
        // before the resend text returns.
        smsCountDown = smsCountDown >= 0 ? smsCountDown : DEFAULT_SMS_COUNTDOWN;
		mSmsRefreshTime = smsCountDown;
		new CountDownTimer(mSmsRefreshTime * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText((millisUntilFinished / 1000) + getString(R.string.str_after_time_resend));
				button.setTextColor(Color.parseColor("#708090"));
				// The button stays unclickable until onFinish enables it again.
				button.setClickable(false);
			}

			@Override
			public void onFinish() {
				button.setText(R.string.str_resend);
				button.setTextColor(Color.parseColor("#000000"));
				button.setClickable(true);
			}
		}.start();
	}

	// 登录过程等待提示框，当有额外的认证信息要求用户输入、或登录成功时、登陆过程失败时取消等待框
	protected void createWaitingProgressDialog() {
		// Reuses a spinner that is already showing, so repeated calls do not stack dialogs.
		if(mProgressDialog == null || !mProgressDialog.isShowing()){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setTitle("");
			mProgressDialog.setMessage(getString(R.string.str_waiting));
			// Cannot be cancelled by the user, so only cancelWaitingProgressDialog removes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	protected void cancelWaitingProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
    protected void onDestroy() {
		// Both dialogs are dismissed before destruction so no dialog window outlives the activity.
		closeDialog();
		cancelWaitingProgressDialog();
		super.onDestroy();
	}

    /**
     * 服务端隧道状态变更
     */
    @Override
    public void onTunnelStatusChanged(SFTunnelStatus tunnelStatus) {
        //隧道状态监听回调，用来应对隧道的变更。
        Log.info(TAG, "onTunnelStatusChanged: " + tunnelStatus);
    }

    /**
     * 服务端隧道启动之后回调的方法
     */
    @Override
    public void onTunnelStarted(final SFBaseMessage result) {
        Log.info(TAG, "onTunnelStarted: " + result.toString());
        // The wait for the tunnel is one-shot, so the listener is removed as soon as the result
        // arrives.
        mSFManager.unRegisterTunnelStatusListener(this);
        // Posted to the main handler so that dialogs, toasts and startActivity run on the main
        // thread, whatever thread delivered this callback.
        GarsadexCore.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // An error code of 0 counts as success; any other code goes through onLoginFailed
                // with the server's error string.
                if (result.mErrCode == 0) {
                    handleLoginSuccess();
                } else {
                    onLoginFailed(ErrorCode.LOGIN_FAILED, result.mErrStr, "");
                }
            }
        });
    }

    /**
     * 服务端隧道关闭回调
     */
    @Override
    public void onTunnelStoped() {
        //隧道停止的回调，表示隧道已经完全停止。
        Log.info(TAG, "onTunnelStoped called");
    }

	@Override
	public void onUpdateLoginProgressInfo(LoginProgress progress) {
		//当前登录进度更新回调，用来告知用户当前处于登陆的哪个阶段
	}

    final void handleLoginSuccess() {
		// The flag is false after a manual login, because startVPNInitAndLogin cleared it, so only
		// then is the session marked as a password login.
		if (!SpUtils.getInstance(this).getBoolean(Common.IS_AUTO_LOGIN, false)) {
			Common.is_password_login = true;
		}
        LoginStatusManager.getInstance().handleLoginStatus(LoginStatusManager.LoginStatus.LOGIN);
        cancelWaitingProgressDialog();
        saveLoginInfo();
        //传统VPN还需要开启Tunnel
        if (!mSFManager.isSDPServer()) {
            mSFManager.startTunnel();
        }
        Intent intent = new Intent(LoginActivity.this, UserHomeActivity.class);
        startActivity(intent);
        //隐藏掉LoginActivity
        finish();
    }

}
