/*
 * Shows the home screen after sign-in: a connection status card, reconnect and logout actions, and
 * a list of tool rows that each open another activity. On every resume it checks a stored
 * disclaimer flag and may show a phone or tablet disclaimer popup; otherwise it runs executeAuth,
 * which either hands a launching intent whose data URI has a host to the presenter, or reveals the
 * home layout and asks the presenter to update state. The presenter reports back through the
 * UserHomeContract.View methods (login success, failure, progress and VPN status), and these drive
 * the progress overlay, the error dialog and the status text. Logout waits on a worker thread
 * until the VPN service stops, then restarts MainActivity in a cleared task.
 */
package com.garsadex.ssl.miniconnect.userhome;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.diagnose.activity.DiagnoseWebActivity;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.LoginProgress;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.activities.AboutActivity;
import com.garsadex.ssl.miniconnect.activities.DisclaimerActivity;
import com.garsadex.ssl.miniconnect.activities.LogActivity;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.activities.PermissionApplyActivity;
import com.garsadex.ssl.miniconnect.adapter.UserItemAdapter;
import com.garsadex.ssl.miniconnect.bean.UserItemBean;
import com.garsadex.ssl.miniconnect.feedback.views.FeedBackActivity;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.RomUtils;
import com.garsadex.ssl.miniconnect.widget.CustomDialogFragment;
import com.garsadex.ssl.miniconnect.widget.ProgressDialogFragment;
import com.garsadex.ssl.miniconnect.widget.StatusView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the reconnect and logout texts and for list rows, and as the
 * view side of the presenter contract; onCreate passes this instance to UserHomePresenter in more
 * than one argument.
 */
public class UserHomeActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, UserHomeContract.View {
    private ImageView mBack;
    private ListView mlistview;
    private CardView mCardView;
    private TextView mTitle, mReconnect, mLogout;
    TextView mConnectStatus;
    StatusView mStatusView;
    ConstraintLayout mConstraintLayout;
    private List<UserItemBean> mDatas;
    private UserItemAdapter mAdapter;
    /**
     * Kept parallel to mDatas: the row at position i opens the class at index i, so reloadData
     * must add to both lists in the same order and onItemClick relies on that pairing.
     */
    private final List<Class<?>> mClassList = new ArrayList<>();
    static final String TAG = UserHomeActivity.class.getName();

    public static final String PHONE_TYPE = "phone";
    public static final String TABLET_TYPE = "tablet";

    private RelativeLayout mProgressLayout = null;
    private ProgressBar mLoginProgress = null;
    private TextView mLoginProgressPercent = null;
    private TextView mLoginProgressInfo = null;
    /**
     * Target of the simulated progress animation. onUpdateLoginProgressInfo ignores real values
     * below it, so the first 90 percent of the bar always comes from UpdateProgressBarAsyncTask.
     */
    private static final int SIMULATE_PROGRESS = 90;
    private static final int STOP_PROGRESS_DIALOG = 1;
    /**
     * Created in a field initializer while the activity is built on the main thread, so this
     * Handler posts to the UI thread; showConnectStatus and the logout threads rely on that.
     */
    private Handler mHandler = new Handler();
    /**
     * Built in onCreate after refreshView has run, so refreshView and everything it calls must not
     * touch the presenter.
     */
    UserHomePresenter mUserHomePresenter;
    // Set when the VPN permission request returns, so the next executeAuth leaves the view alone.
    private boolean mIsVpnPermissionActive = false;
    /**
     * Holds at most one error dialog; createDialog closes any previous one before it assigns a new
     * one.
     */
    private AlertDialog mDialog = null;
    /**
     * Fragment tag shared by showProgressDialog and cancelProgressDialog, which find the logout
     * progress dialog by this tag.
     */
    String LOGOUT_PROGRESS_DIALOG  = "logout_progress_dialog";
    /**
     * Caches the result of the last refreshView that was applied. Starting at true, it lets later
     * refreshView calls detect whether the server type has switched into or out of SDP since then.
     */
    private boolean notSdpMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, which needs mlistview, and both must run before
        // refreshView, which uses mCardView, mDatas and mAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userhome);
        initView();
        initData();
        // present view based on current enviroment
        refreshView(true);
        mUserHomePresenter = new UserHomePresenter(this,
                VpnServiceManager.getInstance(), HybridAuthManager.getInstance(), this, this);
        // Overwrites the static default with the presenter's answer; checkNeedDisclaimer reads it
        // on every resume.
        mNeedDisclaimer = mUserHomePresenter.isNeedDisclaimer();
        Log.info(TAG, "Need Disclaimer  = " + mNeedDisclaimer);
    }

    @Override
    protected void onResume() {
        Log.info(TAG, "onResume");
        super.onResume();
        // Runs on every resume, so coming back from DisclaimerActivity while the stored flag is
        // still false reopens the disclaimer popup.
        checkNeedDisclaimer();
        // present view based on current enviroment
        refreshView(false);
    }

    /**
     * Picks the start-up path. Stored flag true runs executeAuth; flag false with a disclaimer
     * needed opens the popup and defers auth to the user's choice; flag false with none needed
     * runs executeAuth. Example: a first launch with mNeedDisclaimer true reads false from
     * preferences and opens the phone or tablet popup.
     */
    private void checkNeedDisclaimer() {
        if (getIsDisclaimer(UserHomeActivity.this, DISCLAIMER_KEY, false) == false) {
            if (mNeedDisclaimer) {
                // Layout choice is made once here and passed on as a string, and openPop compares
                // against PHONE_TYPE, so any value other than "phone" gets the tablet popup.
                String layoutTypes = Common.isTablet(UserHomeActivity.this) ? TABLET_TYPE : PHONE_TYPE;
                openPop(layoutTypes);
            } else {
                Log.info(TAG, "execute Auth");
                executeAuth();
            }
        } else {
            Log.info(TAG, "execute Auth");
            executeAuth();
        }
    }

    private void executeAuth() {
        // The remote path is taken only while no login progress is showing and the current intent
        // has a data URI with a host; onNewIntent keeps getIntent current for this check.
        if (isShow == false && checkIntentValid()) {
            Log.info(TAG, "executeAuth called, app is launched by third-party");
            mUserHomePresenter.responseRemoteAction();
        } else {
            // Skipped for the single call that follows a VPN permission result, so the view set up
            // by the presenter's requestL3vpnResult is not overwritten.
            if (!mIsVpnPermissionActive) {
                if(GarsadexAuthManager.getInstance().getVpnMode() == 1) {
                    // VPN mode 1 shows a non-cancelable dialog whose only button logs out and
                    // returns to MainActivity.
                    showNotL3vpnMode();
                } else {
                    Log.info(TAG, "executeAuth show home.");
                    // Hides any leftover progress overlay before revealing the home layout, then
                    // asks the presenter to refresh the status.
                    mProgressLayout.setVisibility(View.GONE);
                    mConstraintLayout.setVisibility(View.VISIBLE);
                    mUserHomePresenter.updateState();
                }
            } else {
                Log.warn(TAG, "executeAuth do nothing");
            }
        }

        /* Reset mIsVpnPermissionActive */
        if (mIsVpnPermissionActive) {
            // Cleared after the checks above, so only one executeAuth call is skipped per
            // permission result.
            mIsVpnPermissionActive = false;
            Log.info(TAG, "executeAuth reset mIsVpnPermissionActive to false.");
        }
    }

    /**
     * Hides the home layout first so it never shows behind the disclaimer. The popup is posted
     * through a view so it is shown only after the window is attached, since showAtLocation needs
     * an attached anchor.
     */
    private void openPop(String layoutTypes) {
        final String type = layoutTypes;
        mConstraintLayout.setVisibility(View.GONE);
        TextView mTvAuthInfo = (TextView) findViewById(R.id.tv_connect_status);

        mTvAuthInfo.post(new Runnable() {
            @Override
            public void run() {
                if (PHONE_TYPE.equals(type)) {
                    openPopPhone(UserHomeActivity.this);
                } else {
                    popPopTablet(UserHomeActivity.this);
                }
            }
        });
    }

    PopupWindow mDisclaimerTabletPopup;

    /**
     * Returns early if the tablet popup is already up, which avoids stacked popups across resumes.
     * Cancel stores false, closes the popup and finishes the activity; Agree stores true and
     * reveals the home layout without starting auth on the spot.
     */
    final void popPopTablet(Context context) {
        if (null != mDisclaimerTabletPopup && mDisclaimerTabletPopup.isShowing()) {
            return;
        }

        View hintBarView = LayoutInflater.from(context).inflate(R.layout.pop_tablet, null);
        View mRootView = findViewById(R.id.userhome_rootview);
        RelativeLayout mRelativeLayout = (RelativeLayout) hintBarView.findViewById(R.id.pop_tablet_layout);
        mRelativeLayout.setBackgroundResource(R.drawable.pop_border_third);
        mWebView = (WebView) hintBarView.findViewById(R.id.content);
        mWebView.setVerticalScrollBarEnabled(false);
        // Shows a disclaimer page bundled in the app's assets inside the popup's WebView.
        mWebView.loadUrl("file:///android_asset/disclaimer.html");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every clicked link inside this same WebView; returning true marks the
                // navigation as handled here.
                view.loadUrl(url);
                return true;
            }
        });
        mCancelButton = (Button) hintBarView.findViewById(R.id.goout);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putIsDisclaimer uses commit, so false is on disk before finish runs a few lines
                // below.
                putIsDisclaimer(UserHomeActivity.this, DISCLAIMER_KEY, false);
                closePopupWindow(mDisclaimerTabletPopup);
                mDisclaimerTabletPopup = null;
                mWebView = null;
                Log.info(TAG, "onClick finish");
                finish();
            }
        });

        mAgreeButton = (Button) hintBarView.findViewById(R.id.goon);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putIsDisclaimer(UserHomeActivity.this, DISCLAIMER_KEY, true);
                closePopupWindow(mDisclaimerTabletPopup);
                mDisclaimerTabletPopup = null;
                mWebView = null;
                mConstraintLayout.setVisibility(View.VISIBLE);
            }
        });
        mDisclaimerTabletPopup = createPopupWindow(TABLET_TYPE, hintBarView, mRootView);
    }

    PopupWindow mDisclaimerPhonePopup;
    WebView mWebView;
    private Button mAgreeButton, mCancelButton;

    /**
     * Builds the phone popup text from three strings with a clickable middle part. Tapping it
     * closes the popup and opens DisclaimerActivity; on return onResume reopens this popup because
     * the flag is still false. Cancel stores false and shows an error dialog, and Agree stores
     * true, hands off to the presenter and reveals the home layout.
     */
    public void openPopPhone(Context context) {
        if (null != mDisclaimerPhonePopup && mDisclaimerPhonePopup.isShowing()) {
            return;
        }
        // Also blocks opening while the content popup is visible, so only one disclaimer popup is
        // up at a time.
        if (null != mDisclaimerContentPopup && mDisclaimerContentPopup.isShowing()) {
            return;
        }

        View hintBarView = LayoutInflater.from(context).inflate(R.layout.pop_phone, null);
        LinearLayout mLinearLayout = (LinearLayout) hintBarView.findViewById(R.id.disclarmer_layout);
        mLinearLayout.setBackgroundResource(R.drawable.pop_border_third);
        View mRootView = findViewById(R.id.userhome_rootview);
        mIntroduceTv = (TextView) hintBarView.findViewById(R.id.introduce);
        SpannableString start = new SpannableString(getResources().getString(R.string.disclarmer_start));
        SpannableString center = new SpannableString(getResources().getString(R.string.disclarmer_center));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;
                Intent intent = new Intent(UserHomeActivity.this, DisclaimerActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.bg_font_agree));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole middle string, so all of it is one tap target.
        center.setSpan(clickableSpan, 0, center.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString end = new SpannableString(getResources().getString(R.string.disclarmer_end));
        mIntroduceTv.append(start);
        mIntroduceTv.append(center);
        mIntroduceTv.append(end);
        // ClickableSpan receives taps only when the TextView has LinkMovementMethod set.
        mIntroduceTv.setMovementMethod(LinkMovementMethod.getInstance());

        mCancelButton = (Button) hintBarView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putIsDisclaimer(UserHomeActivity.this, DISCLAIMER_KEY, false);
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;
                // Routed through createDialog, whose OK button reports LOGIN_FAILED with this
                // message and moves the task to the back.
                createDialog(getResources().getString(R.string.disagree_disclaimer), "");
            }
        });

        mAgreeButton = (Button) hintBarView.findViewById(R.id.agree);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putIsDisclaimer(UserHomeActivity.this, DISCLAIMER_KEY, true);
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;
                // Agreeing continues the remote-launch path straight away instead of waiting for
                // the next executeAuth.
                mUserHomePresenter.responseRemoteAction();
                mConstraintLayout.setVisibility(View.VISIBLE);
            }
        });
        mDisclaimerPhonePopup = createPopupWindow(PHONE_TYPE, hintBarView, mRootView);
    }

    private PopupWindow mDisclaimerContentPopup;
    public TextView mIntroduceTv;

    /**
     * Returns null when there is no content view. The window spans the full width and wraps its
     * height; it is neither focusable nor outside-touchable, so taps outside do not dismiss it.
     * Phone popups sit at the bottom-left, anything else is centered, and dispatchTouchEvent
     * blocks the activity's own views while it shows.
     */
    private PopupWindow createPopupWindow(String type, View popView, View rootView) {
        if (null == popView) {
            Log.info(TAG, "popView is null or mRootView is null");
            return null;
        }

        PopupWindow popupWindow = new PopupWindow(popView, ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background drawable, as PopupWindow expects one to be set.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        if (PHONE_TYPE.equals(type)) {
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        } else {
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }

        return popupWindow;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.info(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored intent so the checkIntentValid call made from the following onResume
        // sees the new launch data rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.info(TAG, "onDestroy");
        // Stops the presenter before the popups are dismissed. Dismissing popups that are still
        // showing keeps their windows from outliving the activity, and the references are cleared
        // afterwards.
        mUserHomePresenter.stop();
        closePopupWindow(mDisclaimerPhonePopup);
        closePopupWindow(mDisclaimerContentPopup);
        closePopupWindow(mDisclaimerTabletPopup);
        mDisclaimerPhonePopup = null;
        mDisclaimerContentPopup = null;
        mDisclaimerTabletPopup = null;
        super.onDestroy();
    }

    public boolean checkIntentValid() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        if (uri.getHost() == null) {
            return false;
        }
        return true;
    }

    private void initView() {
        mlistview = (ListView) findViewById(R.id.mlv);
        mCardView = (CardView) findViewById(R.id.cardview);
        mBack = (ImageView) findViewById(R.id.iv_top_back);
        mReconnect = (TextView) findViewById(R.id.tv_reconnect);
        mLogout = (TextView) findViewById(R.id.tv_logout);
        mConnectStatus = (TextView) findViewById(R.id.tv_connect_status);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mConstraintLayout = (ConstraintLayout) findViewById(R.id.userhome_view);

        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_bar_container);
        // The three progress widgets are looked up inside the progress container, so they must be
        // children of it in the layout.
        mLoginProgress = (ProgressBar) mProgressLayout.findViewById(R.id.LoginProgress);
        mLoginProgressPercent = (TextView) mProgressLayout.findViewById(R.id.LoginProgressPercent);
        mLoginProgressInfo = (TextView) mProgressLayout.findViewById(R.id.LoginProgressInfo);
        mReconnect.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        // The back arrow and title are hidden, since this screen shows neither.
        mBack.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
    }

    private void initData() {
        mDatas = new ArrayList<>();
        // The adapter holds mDatas itself, so reloadData edits that list in place and only needs
        // notifyDataSetChanged.
        mAdapter = new UserItemAdapter(this, mDatas);
        mlistview.setAdapter(mAdapter);
        mlistview.setOnItemClickListener(this);
    }

    /**
     * Update View based on current auth's type. Different auth type need different view.
     *
     * @param initProcess: this method is called in creating process.
     */
    void refreshView(boolean initProcess) {
        // During creation the view is always applied; later calls rebuild only when SDP mode
        // differs from the cached notSdpMode. Example: cached notSdpMode true and server now SDP
        // gives isSdpMode true, !true == true is false, so the status card is hidden and the list
        // is rebuilt without the network check row.
        boolean isSdpMode;
        SFSDKType sdkType = HybridAuthManager.getInstance().getCurrentServerType();

        if (sdkType == SFSDKType.SDK_TYPE_SDP) {
            isSdpMode = true;
        } else {
            isSdpMode = false;
        }

        if (!initProcess) {
            if (!isSdpMode == notSdpMode) {
                Log.info(TAG, "refreshView ignore");
                return;
            }
        }

        notSdpMode = !isSdpMode;

        if(!notSdpMode) {
            mCardView.setVisibility(View.GONE);
        } else {
            mCardView.setVisibility(View.VISIBLE);
        }

        // add module
        reloadData();
    }

    /**
     * Rebuilds the rows and their targets in a fixed order: network check (only when not SDP), the
     * permission row (VPN mode 2 and one of the two ROM checks true), then feedback, log and
     * about. Example: not SDP, mode 2, ROM check false gives four rows, and position 1 opens
     * FeedBackActivity.
     */
    private void reloadData() {
        boolean isL3vpnMode;
        boolean isHuaweiOrHonor;

        isL3vpnMode = (GarsadexAuthManager.getInstance().getVpnMode() == 2);

        isHuaweiOrHonor = RomUtils.checkIsHuaweiRom() || RomUtils.checkIsHonorRom();

        // Both lists are cleared together so their indexes stay aligned.
        mDatas.clear();
        mClassList.clear();

        if (notSdpMode) {
            mDatas.add(new UserItemBean(R.mipmap.ic_netstate, R.string.network_check,
                    R.mipmap.ic_jump));
            mClassList.add(DiagnoseWebActivity.class);
        }

        // Only Huawei or Honor phone have to do vpn permission apply.
        if (isL3vpnMode && isHuaweiOrHonor) {
            mDatas.add(new UserItemBean(R.mipmap.ic_vpn, R.string.permission, R.mipmap.ic_jump));
            mClassList.add(PermissionApplyActivity.class);
        }

        mDatas.add(new UserItemBean(R.mipmap.ic_feedback, R.string.feedback, R.mipmap.ic_jump));
        mClassList.add(FeedBackActivity.class);

        mDatas.add(new UserItemBean(R.mipmap.ic_log, R.string.log, R.mipmap.ic_jump));
        mClassList.add(LogActivity.class);

        mDatas.add(new UserItemBean(R.mipmap.about, R.string.about, R.mipmap.ic_jump));
        mClassList.add(AboutActivity.class);

        // Called once, after both lists are rebuilt, so the list never draws rows whose targets
        // are not yet in mClassList.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showConnectStatus(final VpnStatus status) {
        // Posted through mHandler so presenter callbacks on any thread can call this; widgets are
        // changed only on the UI thread. Reconnecting shows gray with status 1, connected shows
        // green with status 0, and every other status shows gray not-connected with status 2.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (status == VpnStatus.VPN_STATUS_RECONNECTING) {
                    mConnectStatus.setTextColor(getResources().getColor(R.color.state_gray));
                    mConnectStatus.setText(R.string.connecting);
                    mStatusView.setStatus(1);
                } else if(status == VpnStatus.VPN_STATUS_CONNECTED) {
                    mConnectStatus.setTextColor(getResources().getColor(R.color.connected_green));
                    mConnectStatus.setText(R.string.connected);
                    mStatusView.setStatus(0);
                } else {
                    mConnectStatus.setText(R.string.not_connected);
                    mConnectStatus.setTextColor(getResources().getColor(R.color.state_gray));
                    mStatusView.setStatus(2);
                }
            }
        });
    }

    @Override
    public void showMessage(int msgId) {
        // Unlike showConnectStatus this does not post through mHandler, so it must be called from
        // a thread that has a Looper.
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reconnect:
                mUserHomePresenter.reconnect();
                break;

            case R.id.tv_logout:
                showLogout();
                break;
        }

    }

    /**
     * Does nothing if a fragment with this tag already exists, so repeated taps show one dialog.
     * The message is always the logout wait text and the dialog cannot be cancelled by the user.
     */
    public void showProgressDialog(String TAG_PROGRESS_DIALOG) {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // 当前已经显示进度对话框
        if (supportFragmentManager.findFragmentByTag(TAG_PROGRESS_DIALOG) != null) {
            return;
        }
        DialogFragment fragment = new ProgressDialogFragment.Builder().setMessage(
                R.string.str_logout_waiting).setCancelable(false).create();
        if (fragment != null) {
            fragment.show(supportFragmentManager, TAG_PROGRESS_DIALOG);
        }
    }

    /**
     * Looks the dialog up by tag and dismisses it only when its dialog is showing.
     * dismissAllowingStateLoss lets this run even after the activity's state has been saved.
     */
    public void cancelProgressDialog(String TAG_PROGRESS_DIALOG) {
        Log.info(TAG, "cancelProgressDialog");
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        // 当前没有显示进度对话框
        if(supportFragmentManager.findFragmentByTag(TAG_PROGRESS_DIALOG) == null) {
            Log.info(TAG, "cancelProgressDialog can't find dialog.");
            return;
        }
        DialogFragment fragment = (DialogFragment) supportFragmentManager.findFragmentByTag(
                TAG_PROGRESS_DIALOG);
        if ((fragment != null) && (fragment.getDialog() != null) && fragment.getDialog()
                .isShowing()) {
            Log.info(TAG, "cancelProgressDialog dismiss");
            fragment.dismissAllowingStateLoss();
        }
    }

    private static final String TAG_SHOW_LOGOUT = "tag.SHOW_LOGOUT";

    /**
     * OK marks the logout as user-initiated, asks the presenter to log out and shows the progress
     * dialog, then a worker thread polls the VPN service every 100 ms until it reports not
     * running. Only then is the dialog removed and MainActivity started; Cancel does nothing in
     * this class.
     */
    private void showLogout() {
        final CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(this);
        builder.setTitle(getString(R.string.dialog_notice))
                .setMessage(R.string.logout_ask)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginStatusManager.getInstance().setUserClickLogout(true);
                        mUserHomePresenter.logout();
                        showProgressDialog(LOGOUT_PROGRESS_DIALOG);
                        final VpnServiceManager vpnServiceManager = VpnServiceManager.getInstance();
                        Thread thread = new Thread()
                        {
                            public void run() {
                                // The loop exits only when the service stops running; an interrupt
                                // is logged and polling continues.
                                while (true) {
                                    Log.info(TAG,
                                            "run " + LoginStatusManager.getInstance().getLoginStatus());
                                    if (vpnServiceManager.checkServiceRunning()) {
                                        Log.info(TAG, "vpn has running");
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            Log.error(TAG, "Interrupted Exception");
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                // Dialog dismissal and starting an activity are done on the UI
                                // thread, so the worker hands both back through mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgressDialog(LOGOUT_PROGRESS_DIALOG);
                                        gotoMainActivity();
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                }).setNegativeButton(R.string.str_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.create().show(getSupportFragmentManager(), TAG_SHOW_LOGOUT);
    }

    /**
     * Runs the same logout sequence as showLogout, but the dialog is not cancelable and has only
     * an OK button, so logging out is the only way forward.
     */
    private void showNotL3vpnMode() {
        final CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(this);
        builder.setTitle(getString(R.string.dialog_notice))
                .setMessage(R.string.no_l3vpn_resource_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginStatusManager.getInstance().setUserClickLogout(true);
                        mUserHomePresenter.logout();
                        showProgressDialog(LOGOUT_PROGRESS_DIALOG);
                        final VpnServiceManager vpnServiceManager = VpnServiceManager.getInstance();
                        Thread thread = new Thread()
                        {
                            public void run() {
                                while (true) {
                                    if (vpnServiceManager.checkServiceRunning()) {
                                        Log.info(TAG, "vpn has running");
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            Log.error(TAG, "Interrupted Exception");
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelProgressDialog(LOGOUT_PROGRESS_DIALOG);
                                        gotoMainActivity();
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                });
        builder.create().show(getSupportFragmentManager(), TAG_SHOW_LOGOUT);
    }

    final void gotoMainActivity() {
        Log.info(TAG, "gotoMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the current task and starts
        // MainActivity as its new root; finish also ends this instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the row position as an index into mClassList, which reloadData keeps parallel to
        // mDatas.
        startActivity(new Intent(this, mClassList.get(position)));
    }

    /**
     * Returns "" for null or empty input. When the presenter reports client type 2 and the text
     * contains either the English or the Chinese form of the matching auth-failure string, the
     * whole text is replaced by the Chinese string; any other text is returned unchanged.
     */
    public String getZwWxErrorMsg(String mErrorDes) {
        if (TextUtils.isEmpty(mErrorDes)) {
            return "";
        }

        // 如果微信登录报错就全部替换成中文提示
        if((2 == mUserHomePresenter.getCurrentClientType()) &&
           ((mErrorDes.contains(getString(R.string.wx_auth_failed_en)) ||
             (mErrorDes.contains(getString(R.string.wx_auth_failed_cn)))))) {
            return getString(R.string.wx_auth_failed_cn);
        } else {
            return mErrorDes;
        }
    }
    @Override
    public void onLoginSuccess() {
        Log.info(TAG, "onLoginSuccess");
        Common.is_password_login = false;
        LoginStatusManager.getInstance().handleLoginStatus(LoginStatusManager.LoginStatus.LOGIN);
        // Clears the intent action before reporting success back to the caller with an empty
        // message and auth text.
        getIntent().setAction(null);
        mUserHomePresenter.goBackToThirdPartyWork(ErrorCode.SUCCESS.value(), "", "");
        dismissProgressBar();
        showConnectStatus(VpnStatus.VPN_STATUS_CONNECTED);
        // Moves the whole task to the back instead of finishing, so this activity stays alive
        // behind the caller.
        moveTaskToBack(true);
    }

    @Override
    public void onLoginFailed(ErrorCode errorCode, String errorDes, String authMessage) {
        Log.info(TAG, "onLoginFailed");
        if (getString(R.string.grant_vpn_service_failed).equals(errorDes)) {
            errorDes = getString(R.string.grant_vpn_service_failed);
        }
        // The translated text becomes the dialog message, and createDialog sends it back to the
        // caller when OK is pressed.
        errorDes = getZwWxErrorMsg(errorDes);
        createDialog(errorDes, authMessage);
        showConnectStatus(VpnStatus.VPN_STATUS_DISCONNECTED);
    }

    @Override
    public void onLoginProcess(int result, BaseMessage baseMessage) {
        // Reports UNKNOWN_ERROR to the caller regardless of the result or message passed in, then
        // hides the progress bar and backgrounds the task.
        mUserHomePresenter.goBackToThirdPartyWork(ErrorCode.UNKNOWN_ERROR.value(), "", "");
        dismissProgressBar();
        moveTaskToBack(true);
    }

    @Override
    public void onUpdateLoginProgressInfo(LoginProgress progress) {
        // Ignored once dismissProgressBar has cleared isShow. Values at or above 90 set the bar
        // directly; lower ones leave the bar to the animation, though the description text is
        // always updated. Example: 95 sets the bar to 95 and the label to "95%"; 40 changes only
        // the text.
        if (isShow) {
            int value = progress.value();
            if (value >= SIMULATE_PROGRESS) {
                mLoginProgress.setProgress(value);
                mLoginProgressPercent.setText(String.valueOf(value) + "%");
            }
            mLoginProgressInfo.setText(LoginProgress.getLoginProgressDesc(progress));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 sets the flag before forwarding, so the executeAuth in the onResume that
        // follows this callback leaves the view alone.
        if (requestCode == 1) {
            mIsVpnPermissionActive = true;
            this.mUserHomePresenter.requestL3vpnResult(requestCode, resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startVpnInitAndLogin() {
        Log.info(TAG, "startVpnInitAndLogin");
        // hide progress and userhome layout
        mProgressLayout.setVisibility(View.GONE);
        mConstraintLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgressBar() {
        Log.info(TAG, "showProgressBar!");
        // isShow is set before the task starts, so onUpdateLoginProgressInfo accepts updates and
        // onBackPressed shows a hint instead of backgrounding.
        isShow = true;
        showConnectStatus(VpnStatus.VPN_STATUS_RECONNECTING);
        mProgressLayout.setVisibility(View.VISIBLE);
        UpdateProgressBarAsyncTask updateProgressBarTask = new UpdateProgressBarAsyncTask();
        updateProgressBarTask.execute(SIMULATE_PROGRESS);
    }

    /**
     * Counts from 1 up to the given maximum on a background thread, publishing each step and
     * sleeping 10 ms between them. Example: a maximum of 90 takes about 0.9 s. onProgressUpdate
     * ignores steps below the bar's current value, so a real value of 95 arriving at step 40 is
     * not pulled back by steps 41 to 90.
     */
    public class UpdateProgressBarAsyncTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * Reset in onPreExecute because each showProgressBar call creates a new task that starts
         * from zero.
         */
        int progress = 0;

        protected void onPreExecute() {
            progress = 0;
            mLoginProgress.setProgress(0);
            mLoginProgressPercent.setText("0%");
        }

        protected Void doInBackground(Integer... simulateProgress) {
            int maxProgress = simulateProgress[0];
            while (progress < maxProgress) {
                progress++;
                publishProgress(progress);
                // sleeep 10ms per 1% when try simulate progress.
                SystemClock.sleep(10);
            }

            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            int currentProgress = progress[0];
            if (mLoginProgress.getProgress() > currentProgress) {
                return;
            }
            mLoginProgress.setProgress(currentProgress);
            mLoginProgressPercent.setText(currentProgress + "%");
        }

        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Clears the reference only when the dialog was showing; a dialog that is no longer showing
     * stays referenced until createDialog replaces it.
     */
    final void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Replaces any current dialog. The dialog cannot be cancelled, so only OK closes it; OK
     * reports LOGIN_FAILED with the message and auth text to the caller, backgrounds the task,
     * hides the progress bar and closes the dialog.
     */
    final void createDialog(String errorDes, final String authMessage) {
        closeDialog();
        mDialog = new AlertDialog.Builder(UserHomeActivity.this)
                .setTitle(R.string.str_hint)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mUserHomePresenter.goBackToThirdPartyWork(ErrorCode.LOGIN_FAILED.value(), errorDes, authMessage);
                        moveTaskToBack(true);
                        dismissProgressBar();
                        closeDialog();
                    }
                })
                .setMessage(errorDes)
                .setCancelable(false).create();
        mDialog.show();
    }

    @Override
    public void dismissProgressBar() {
        // Clearing isShow stops progress updates, makes back press background the task again, and
        // allows executeAuth to take the remote-launch path.
        isShow = false;
        mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Set by showProgressBar and cleared by dismissProgressBar; it tells the other methods whether
     * login progress is on screen.
     */
    public boolean isShow = false;

    @Override
    public void onBackPressed() {
        Log.info(TAG, "onBackPressed start");
        // While login progress is shown, back only shows a hint; otherwise the task moves to the
        // back rather than finishing this activity.
        if (isShow) {
            Log.info(TAG, "onBackPressed start if");
            Toast.makeText(this, R.string.str_should_logout_hint, Toast.LENGTH_SHORT).show();
        } else {
            Log.info(TAG, "onBackPressed start else");
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onStop() {
        Log.info(TAG, "onStop");
        super.onStop();
    }

    /**
     * Safe to call with null or an already dismissed window, which onDestroy and the button
     * handlers rely on.
     */
    public void closePopupWindow(PopupWindow popupWindow) {
        if ((popupWindow != null) && (popupWindow.isShowing())) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops every touch to the activity's own views while any disclaimer popup
        // is showing; the popup is a separate window and still gets its own touches.
        if ((null != mDisclaimerPhonePopup) && (mDisclaimerPhonePopup.isShowing())) {
            return false;
        }

        if ((null != mDisclaimerContentPopup) && (mDisclaimerContentPopup.isShowing())) {
            return false;
        }

        if ((null != mDisclaimerTabletPopup) && (mDisclaimerTabletPopup.isShowing())) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    public static Boolean getIsDisclaimer(Context context, String key, boolean defValue) {
        // Mode 0 opens the preferences file as private to this app; when nothing is stored yet the
        // caller's default is returned.
        SharedPreferences settings = context.getSharedPreferences(DISCLAIMER, 0);
        Boolean result = settings.getBoolean(key, defValue);
        return result;
    }

    public static void putIsDisclaimer(Context context, String key, Boolean value) {
        SharedPreferences settings = context.getSharedPreferences(DISCLAIMER, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes to disk before returning, so the flag is stored even if the activity
        // finishes right after.
        editor.commit();
    }

    /**
     * Name of the preferences file that holds the disclaimer flag under DISCLAIMER_KEY.
     */
    public static final String DISCLAIMER = "MINICONNECT_DISCLAIMER";
    public static final String DISCLAIMER_KEY = "MINICONNECT_ISDISCLAIMER";
    /**
     * Static and true by default; each onCreate overwrites it with the presenter's answer before
     * checkNeedDisclaimer reads it.
     */
    public static boolean mNeedDisclaimer = true;
}
