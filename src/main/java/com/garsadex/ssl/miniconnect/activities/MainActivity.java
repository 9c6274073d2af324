/*
 * Entry screen before login. If a VPN service is already running for a logged-in user, it forwards
 * straight to UserHomeActivity; otherwise it lays out a list of authentication entries, starts an
 * update download and asks MainPresenter for the list. The adapter is first filled from the
 * presenter's cached data, then replaced when the presenter calls refreshList. On each onResume it
 * reads the disclaimer agreement from shared preferences and, if the user has not agreed and the
 * static flag asks for it, shows a phone or tablet disclaimer popup. While a tracked popup is
 * showing, touches to the activity are dropped; agreeing stores true, while refusing stores false
 * and finishes the activity.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.UpdateMiniConnect;
import com.garsadex.ssl.miniconnect.adapter.AuthAppsListAdapter;
import com.garsadex.ssl.miniconnect.module.gson.AuthAppsData;
import com.garsadex.ssl.miniconnect.presenter.MainContract;
import com.garsadex.ssl.miniconnect.presenter.impl.MainPresenter;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.miniconnect.utils.Common;
import com.garsadex.ssl.miniconnect.utils.MenuPopwindow;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        AuthAppsListAdapter.OnItemClickListener, MainContract.View{

    private static final String TAG = "MainActivity";
    private Button mCancelButton;
    private Button mAgreeButton;
    private Button mSettingBt;
    /**
     * Popup references are set back to null after dismissal, so the isShowing guards in the open
     * methods and in dispatchTouchEvent treat them as absent.
     */
    PopupWindow mDisclaimerPhonePopup;
    PopupWindow mDisclaimerTabletPopup;
    private PopupWindow mDisclaimerContentPopup;
    private TextView mLoginHelp;
    WebView mWebview;
    private TextView mTv;

    /**
     * Overwritten from UserHomeActivity.mNeedDisclaimer on every onResume, so the initial true
     * only holds until the first resume.
     */
    public static boolean mNeedDisclaimer = true;
    public static final String DISCLATMER_HTML_PATH = "file:///android_asset/disclaimer.html";
    public static final String ZH_ENVIRONMENT = "zh";
    /**
     * Key in the DISCLAIMER preferences file that records whether the user agreed; it is read with
     * default false, so a user who never answered sees the disclaimer.
     */
    public static final String DISCLAIMER_KEY = "MINICONNECT_ISDISCLAIMER";
    public static final String DISCLAIMER = "MINICONNECT_DISCLAIMER";
    public static final String TABLET_TYPE = "tablet";
    public static final String PHONE_TYPE = "phone";

    private RecyclerView mAppsList;
    private MainContract.Presenter mPresenter;
    private AuthAppsListAdapter mAuthAppsListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info(TAG,"onCreate");

        // Returning before setContentView leaves the views unset, but finish() called during
        // onCreate makes Android skip onStart and onResume, so nothing later here touches them.
        if ((VpnServiceManager.getInstance().checkServiceRunning())
                && (LoginStatusManager.getInstance().isLogin())) {
            Log.info(TAG, "vpn has running");
            gotoUserHomeActivity();
            return;
        }

        setContentView(R.layout.activity_navigation);

        mPresenter = new MainPresenter(this);

        // 下载M核心版本更新文件
        UpdateMiniConnect.getInstance().startDownload(this);

        // Order matters: the presenter must exist before initData reads its cached list, and the
        // adapter must exist before loadAuthAppsData, whose result arrives through refreshList
        // into the adapter.
        initView();
        initData();
        mPresenter.loadAuthAppsData();
    }

    private void gotoUserHomeActivity() {
        Log.info(TAG, "gotoUserHomeActivity");
        Intent intent = new Intent(this, UserHomeActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back from the user home
        // does not return here.
        this.finish();
    }

    private void initView() {
        mAppsList = findViewById(R.id.apps_entrance_list);
        mLoginHelp = findViewById(R.id.tv_login_help);
        mSettingBt = findViewById(R.id.setting_button);

        mLoginHelp.setOnClickListener(this);
        mSettingBt.setOnClickListener(this);
    }

    private void initData() {
        mAppsList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the presenter's cached entries, so the list shows something
        // before the fresh load completes.
        mAuthAppsListAdapter = new AuthAppsListAdapter(this, mPresenter.loadCacheAppsData());
        mAuthAppsListAdapter.setOnItemClickListener(this);
        mAppsList.setAdapter(mAuthAppsListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_button:
                new MenuPopwindow(this).showPopupWindow(mSettingBt);
                break;
            case R.id.tv_login_help:
                startActivity(new Intent(this, LoginHelpActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int position, AuthAppsData.AuthAppInfoBean appInfoBean) {
        // Only the list position is used: entry 0 opens the regular login screen, entry 1 goes to
        // external authentication, and any other position is ignored.
        switch (position) {
            case 0: {
                startActivity(new Intent(this, LoginActivity.class));
                break;
            }
            case 1: {
                dealOtherTypeAuthClick(appInfoBean);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 处理外部认证类型点击事件
     * @param appInfoBean
     */
    private void dealOtherTypeAuthClick(AuthAppsData.AuthAppInfoBean appInfoBean) {
        // A null bean or an empty auth name is only logged, so the click does nothing visible.
        if (null == appInfoBean) {
            Log.error(TAG, "item authInfo is null!");
            return;
        }

        String authName = appInfoBean.getAuthName();
        if (TextUtils.isEmpty(authName)) {
            Log.error(TAG, "authName is null");
            return;
        }
        // Names are matched by substring in this order (DingTalk, then the ZW and QY WeChat
        // variants), and the first string contained in authName wins.
        if (authName.contains(MainActivity.this.getString(R.string.DING_AUTH))) {
            Common.startDingtalk(MainActivity.this);
        } else if (authName.contains(MainActivity.this.getString(R.string.ZW_WE_CHAT_AUTH))) {
            Common.startZwWxwork(MainActivity.this);
        } else if (authName.contains(MainActivity.this.getString(R.string.QY_WE_CHAT_AUTH))) {
            Common.startWxwork(MainActivity.this);
        } else {
            // For any other name, the entry's source scheme becomes a VIEW intent; it is started
            // only if an installed app can handle it, otherwise a toast names the missing app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(appInfoBean.getSourceScheme()));
            if (Common.checkAppInstalled(this, intent)) {
                startActivity(intent);
            } else {
                Common.showToast(this, String.format("%s is not exits", authName));
            }
        }
    }

    /**
     * Is  Chinese environment ?
     */
    public static boolean isZhEnvironment(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Compares the locale language code with "zh" via endsWith; for example "zh" gives true
        // and "en" gives false.
        return ZH_ENVIRONMENT.endsWith(language);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * isTablet The device is a Tablet ? (True) or Phone? (False)
     */
    public static boolean isTablet(Context context) {
        // Masks the screen size bits and compares them with LARGE; for example LARGE (3) or XLARGE
        // (4) counts as a tablet, while NORMAL (2) counts as a phone.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Get Key-Value stored in preference(Is agree for disclaimer ?)
     */

    public static Boolean getIsDisclaimer(Context context, String key, boolean defaultValue) {
        // Both preference helpers use the same private file named by DISCLAIMER, so the value
        // written by putIsDisclaimer is what onResume reads back.
        SharedPreferences preferences = context.getSharedPreferences(DISCLAIMER,MODE_PRIVATE);
        return preferences.getBoolean(key,defaultValue);
    }

    /**
     * Put  Key-Value stored in preference(Is agree for disclaimer ?)
     */
    public static void putIsDisclaimer(Context context, String key, Boolean statusCode){
        SharedPreferences sp = context.getSharedPreferences(DISCLAIMER,MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,statusCode);
        // commit writes synchronously, so the choice is stored before the cancel handlers call
        // finish().
        editor.commit();
    }

    /**
     * 打开手机模式下的免责声明弹窗
     * @param context
     */
    public void openPopPhone(Context context) {
        // No new phone popup is built while one is already showing, because onResume can call this
        // again on every resume.
        if ((null != mDisclaimerPhonePopup) && (mDisclaimerPhonePopup.isShowing())) {
            return;
        }

        if ((null != mDisclaimerContentPopup) && (mDisclaimerContentPopup.isShowing())) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.pop_phone, null);
        View rootView = findViewById(R.id.root_main);

        /* Set disclaimer introduce */
        mTv = popView.findViewById(R.id.introduce);
        // The introduction is three strings appended in order, and only the middle one is
        // clickable.
        SpannableString str0 = new SpannableString(getResources().getString(R.string.disclarmer_start));
        final SpannableString str1 = new SpannableString(getResources().getString(R.string.disclarmer_center));
        str1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed and forgotten before DisclaimerActivity starts, so the
                // full disclaimer is not hidden behind it, and the popup is rebuilt on the next
                // resume if the user still has not agreed.
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;

                Intent intent = new Intent(MainActivity.this,DisclaimerActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link takes the agree color and no underline, instead of the default link
                // style.
                ds.setColor(getResources().getColor(R.color.bg_font_agree));
                ds.setUnderlineText(false);
            }
        },0,str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString str2 = new SpannableString(getResources().getString(R.string.disclarmer_end));
        mTv.append(str0);
        mTv.append(str1);
        mTv.append(str2);
        // LinkMovementMethod is what lets a ClickableSpan inside a TextView receive taps; without
        // it the middle text would not react.
        mTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Agree & DisAgree for disclaimer
        mCancelButton = popView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing stores false and closes the whole activity, so the login entries stay
                // unreachable until the user agrees.
                putIsDisclaimer(MainActivity.this,DISCLAIMER_KEY,false);
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;
                MainActivity.this.finish();
            }
        });

        mAgreeButton = popView.findViewById(R.id.agree);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing stores true, so later onResume calls skip the popup.
                putIsDisclaimer(MainActivity.this,DISCLAIMER_KEY,true);
                closePopupWindow(mDisclaimerPhonePopup);
                mDisclaimerPhonePopup = null;
            }
        });

        // creatPopupWindow both builds and shows the popup; the returned reference is what the
        // guards and dispatchTouchEvent check.
        mDisclaimerPhonePopup = creatPopupWindow(PHONE_TYPE, popView, rootView);
    }



    /**
     * 背景变灰
     */
    public void setBackgroundAlpha(float b) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Changes the alpha of the whole activity window; 0.5 while a popup is showing and 1.0
        // after it is dismissed.
        params.alpha = b;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

    }

    /**
     * 打开平板模式下的免责声明弹窗
     * @param context
     */
    public void popPopTablet(Context context){
        if ((null != mDisclaimerTabletPopup) && (mDisclaimerTabletPopup.isShowing())) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.pop_tablet, null);
        View rootView = findViewById(R.id.root_main);

        /*Set Disclaimer introduce*/
        mWebview = popView.findViewById(R.id.content);
        // The tablet variant shows the disclaimer page from assets in a WebView instead of the
        // short text with a link.
        mWebview.loadUrl(DISCLATMER_HTML_PATH);
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // GoOut & continue use
        mCancelButton = popView.findViewById(R.id.goout);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same refusal path as on phones: store false, dismiss, drop the references, then
                // finish.
                putIsDisclaimer(MainActivity.this,DISCLAIMER_KEY,false);
                closePopupWindow(mDisclaimerTabletPopup);
                mWebview = null;
                mDisclaimerTabletPopup = null;
                MainActivity.this.finish();
            }
        });

        mAgreeButton = popView.findViewById(R.id.goon);
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same agreement path as on phones, which also releases the WebView reference.
                putIsDisclaimer(MainActivity.this,DISCLAIMER_KEY,true);
                closePopupWindow(mDisclaimerTabletPopup);
                mDisclaimerTabletPopup = null;
                mWebview = null;
            }
        });

        mDisclaimerTabletPopup = creatPopupWindow(TABLET_TYPE, popView, rootView);
    }


    /**
     * 打开免责声明弹窗
     * @param deviceType
     */
    public void openPop(String deviceType){
        View rootView = findViewById(R.id.logo);
        // Posting to the logo view runs the popup code after the current pass on the UI thread,
        // once the activity's window is attached; a PopupWindow cannot be shown before its anchor
        // has a window, and onResume calls this early.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Any type other than PHONE_TYPE falls through to the tablet layout.
                if (PHONE_TYPE.equals(deviceType)) {
                    openPopPhone(MainActivity.this);
                } else {
                    popPopTablet(MainActivity.this);
                }
            }
        });
    }

    /**
     * 关闭当前popupwindow
     * @param win
     */
    public void closePopupWindow(PopupWindow win) {
        // Tolerates null and already-dismissed popups, so callers such as onDestroy can pass every
        // reference without checking.
        if ((null != win) && (win.isShowing())) {
            win.dismiss();
        }
    }

    /**
     * 如果弹窗显示，避免点击主界面其他的控件
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super drops the event, so no view in the activity reacts
        // while a disclaimer popup is up.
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

    /**
     * Create Popupwindow
     * @param popupWindow
     * @param popview
     * @param rootview
     * @return
     */
    public PopupWindow creatPopupWindow(String popupWindow, View popview, View rootview) {
        if (popview != null) {
            // The popup spans the full width and takes the height of its content.
            PopupWindow mDisclaimerPopup = new PopupWindow(popview,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The window is dimmed before the popup shows, and the dismiss listener below restores
            // full alpha.
            setBackgroundAlpha(0.5f);
            mDisclaimerPopup.setBackgroundDrawable(new BitmapDrawable());
            // Not focusable and not outside-touchable, so taps outside neither dismiss the popup
            // nor reach the activity; only the popup's own buttons or link close it.
            mDisclaimerPopup.setFocusable(false);
            mDisclaimerPopup.setOutsideTouchable(false);
            mDisclaimerPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mDisclaimerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1.0f);
                }
            });
            // Phone popups sit at the bottom-left of the root view, and tablet popups are
            // centered.
            if (PHONE_TYPE.equals(popupWindow)) {
                mDisclaimerPopup.showAtLocation(rootview, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            } else {
                mDisclaimerPopup.showAtLocation(rootview, Gravity.CENTER, 0, 0);
            }
            return mDisclaimerPopup;
        } else {
            // A null view yields a null popup, which the isShowing guards treat as no popup.
            Log.info(TAG, "popView is null or mRootView is null");
            return null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the popups from outliving the activity's window.
        closePopupWindow(mDisclaimerPhonePopup);
        closePopupWindow(mDisclaimerContentPopup);
        closePopupWindow(mDisclaimerTabletPopup);
        mDisclaimerPhonePopup = null;
        mDisclaimerContentPopup = null;
        mDisclaimerTabletPopup = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.info(TAG,"onResume");
        // A missing preference counts as not agreed.
        boolean agrees = getIsDisclaimer(this, DISCLAIMER_KEY, false);
        mNeedDisclaimer = UserHomeActivity.mNeedDisclaimer;

        Log.info(TAG, "Disclaimer is Agree ? agrees = " + agrees);
        Log.info(TAG, "Disclaimer is Needed? mNeedDisclaimer = " + mNeedDisclaimer );
        // Show the disclaimer when it has not been agreed to and is still needed.
        if (!(agrees) && mNeedDisclaimer) {
            // The popup is shown only when the user has not agreed and the flag copied above still
            // asks for it; the screen-size check then picks the tablet or phone layout.
            if (isTablet(this)) {
                openPop(TABLET_TYPE);
            }
            else {
                openPop(PHONE_TYPE);
            }
        }
    }

    @Override
    protected void onStop() {
        Log.info(TAG,"onStop");
        super.onStop();
    }


    @Override
    public void refreshList(List<AuthAppsData.AuthAppInfoBean> mData) {
        // Replaces the adapter's cached entries with the freshly loaded list.
        mAuthAppsListAdapter.setDataAndRefresh(mData);
    }


    @Override
    public void loadDataFailed() {

    }
}
