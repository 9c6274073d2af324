/*
 * Static helpers that send a VPN result code back to external client apps, launch those apps, show
 * toasts, log the VPN session out and read device and package details. Results go back in two
 * ways: as an implicit broadcast carrying an int extra, or as an ACTION_VIEW intent whose URI ends
 * in an errcode query parameter. Before launching, the PackageManager is asked which activities
 * resolve the intent, and when none do, a toast with a string resource is shown instead. showToast
 * may be called from any thread, since it hops to the main looper when needed.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.HybridAuthManager;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.miniconnect.R;

import java.util.List;

/**
 * 一些公用的定义和方法
 */
public class Common {
    private static final String TAG = "Common";
    /**
     * 钉钉程序链接
     */
    public static final String DING_SCHEME = "dingtalk://qr.dingtalk.com/ding/home.html";
    /**
     * 微信程序链接
     */
    public static final String WECHAT_SCHEME = "wxwork://" ;
    /**
     * 指尖微应用跳转微信链接
     */
    public static final String ZW_WECHAT_SCHEME = "wxworklocal://" ;
    /**
     * 微信包名：com.tencent.wework
     */
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.wework";
    /**
     * 微信跳转链接
     */
    public static final String WE_URL = "wxwork://jsapi/vpn_result?";
    /**
     * 指尖微工作台微信跳转链接
     */
    public static final String WZ_WE_URL = "wxworklocal://jsapi/vpn_result?";
    /**
     * Action and extra key used only by gobackToDingtalk; the receiving side must register for
     * this exact action and read the int under this key.
     */
    private static final String DING_RESULT_ACTION = "com.workapp.action.vpn.result";
    private static final String DING_CODE_KEY = "vpn_result_error_code";
    public static boolean is_password_login = false;
    public  static String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    public static String  AUTO_LOGIN ="AUTO_LOGIN";

    /**
     * 如果是从钉钉漫游过来的，vilad后，需回到钉钉提示结果
     */
    public static void gobackToDingtalk(Context context, int errorCode) {
        Log.info(TAG, "gobackToDingtalk");
        // No package or component is set, so the broadcast is implicit and every registered
        // receiver for the action gets it.
        Intent intent = new Intent();
        intent.setAction(DING_RESULT_ACTION);

        Bundle bundle = new Bundle();
        bundle.putInt(DING_CODE_KEY, errorCode);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    /**
     * 如果是从微信漫游过来的，vilad后，需回到微信提示结果
     */
    public static void gobackToWxWork(Context context, int errorCode) {
        Log.info(TAG, "gobackToWxWork");
        String resultUri = String.format("wxwork://jsapi/vpn_result?errcode=%d", errorCode);
        Log.info(TAG, "result Uri is:" + resultUri);
        PackageManager packageManager = context.getPackageManager();

        Intent selector = new Intent();
        selector.setAction(Intent.ACTION_VIEW);
        selector.setData(Uri.parse(resultUri));

        // Flags 0 lists every activity that resolves the URI; an empty list means no client
        // handles the scheme, so only a toast is shown.
        List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(selector, 0);
        if (resolveinfoList.isEmpty()) {
            Log.error(TAG, "target activity not exist");
            showToast(context, context.getString(R.string.wechat_not_exist));
        } else {
            // 只跳转到微信包名对应的应用
            for (ResolveInfo resolveinfo : resolveinfoList) {
                try {
                    // Only the first resolved activity whose package equals WECHAT_PACKAGE_NAME is
                    // launched; if none match, nothing starts and no toast is shown, only debug
                    // logs.
                    if (resolveinfo.activityInfo.packageName.equals(WECHAT_PACKAGE_NAME)) {
                        Log.error(TAG, "will context startActivity");
                        // Pinning the package keeps the system from offering other handlers of the
                        // same scheme, and NEW_TASK lets a non-Activity context start it.
                        selector.setPackage(WECHAT_PACKAGE_NAME);
                        selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(selector);
                        return;
                    } else {
                        Log.debug(TAG, "com.tencent.wework not found");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void gobackToZwWxWork(Context context, int errorCode){
        Log.info(TAG, "gobackToZwWxWork");
        String resultUri = String.format("wxworklocal://jsapi/vpn_result?errcode=%d", errorCode);
        PackageManager packageManager = context.getPackageManager();

        Intent selector = new Intent();
        selector.setAction(Intent.ACTION_VIEW);
        selector.setData(Uri.parse(resultUri));

        // Unlike gobackToWxWork, no package is pinned here, so the system picks the handler or
        // offers a chooser when several resolve the URI.
        List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(selector, 0);
        if (resolveinfoList.isEmpty()) {
            Log.error(TAG, "target activity not exist");
            showToast(context, context.getString(R.string.zw_wechat_not_exist));
        } else {
            selector.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(selector);
        }
    }

    /**
     * 打开钉钉
     */
    public static void startDingtalk(Context context){
        Intent intent = createIntent(DING_SCHEME);
        if(checkClientisInstalled(context, intent)){
            context.startActivity(intent);
        }else {
            Log.error(TAG, "target activity not exist: dingtalk client");
            showToast(context, context.getString(R.string.dingtalk_not_exist));
        }
    }

    /**
     * 打开微信（包名：com.tencent.wework）
     */
    public static void startWxwork(Context context){
        Intent intent = createIntent(WECHAT_SCHEME);
        // The package is set before the install check, so the check only counts activities inside
        // that package.
        intent.setPackage(WECHAT_PACKAGE_NAME);
        if(checkClientisInstalled(context, intent)){
            context.startActivity(intent);
        }else {
            Log.error(TAG, "target activity not exist: wechat client");
            showToast(context, context.getString(R.string.wechat_not_exist));
        }
    }

    /**
     * 指尖微应用 打开微信
     */
    public static void startZwWxwork(Context context){
        Intent intent = createIntent(ZW_WECHAT_SCHEME);
        if (checkClientisInstalled(context, intent)){
            context.startActivity(intent);
        }else{
            Log.error(TAG, "target activity not exist: zw wechat client");
            showToast(context, context.getString(R.string.zw_wechat_not_exist));
        }
    }

    /**
     *  创建intent
     */
    public static Intent createIntent(String uri){
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.setAction(Intent.ACTION_VIEW);
        // setFlags replaces any earlier flags; NEW_TASK is what allows these intents to be started
        // from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     *  判断对应客户端是否安装
     */
    public static boolean checkClientisInstalled (Context context, Intent intent){
        // Returns true as soon as at least one activity can handle the intent, including its
        // package restriction if one is set.
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resolveinfoList.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 封装Toast方法
     */
    public static void showToast(Context context,String msg) {
        // Off the main thread the toast is shown on the main thread, and the caller goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else{
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注销vpn方法
     */

    public static void vpnLogout(){
        Log.info(TAG, "vpnLogout start");
        // The tunnel is stopped and the hybrid logout is run first; the local status becomes
        // LOGOUT only after both calls return.
        HybridAuthManager.getInstance().stopTunnel();
        HybridAuthManager.getInstance().HybridLogout();
        // 更新本地登录状态为注销
        LoginStatusManager.getInstance().handleLoginStatus(LoginStatusManager.LoginStatus.LOGOUT);
        Log.error(TAG, "vpnLogout end");
    }

    /**
     * 是否是平板设备
     */
    public static boolean  isTablet(Context context) {
        // Size bits are ordered SMALL < NORMAL < LARGE < XLARGE, so LARGE and XLARGE screens count
        // as tablets and a NORMAL phone gives false.
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取包所在的信息
     */
    public static PackageInfo getPackageInfo(@NonNull Context context,String packageName,int flage){
        PackageInfo packageInfo=null;
        PackageManager packageManager=context.getApplicationContext().getPackageManager();
        try {
            // The flags are passed through unchanged; an uninstalled package throws
            // NameNotFoundException, which turns into a null return, so callers must check for
            // null.
            packageInfo=packageManager.getPackageInfo(packageName,flage);
        }catch (PackageManager.NameNotFoundException e){
            return null;
        }
        return packageInfo;
    }

    /**
     *  判断对应客户端是否安装
     */
    public static boolean checkAppInstalled (Context context, Intent intent){
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!resolveinfoList.isEmpty()){
            return true;
        }else{
            return false;
        }
    }

}
