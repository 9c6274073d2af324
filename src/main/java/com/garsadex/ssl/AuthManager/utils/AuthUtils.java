/*
 * Persists the list of authenticated addresses as one Gson JSON string in a private
 * SharedPreferences file, and edits that list. Callers read it with getAuthInfosFromJson and pass
 * it to saveAuthInfosToLocal or clearAuthInfoToLocal. Those methods change the list in place,
 * re-sort it newest first, write it back through setAuthInfosToLocal and return it.
 * createSDPTimeoutJson is a separate helper that turns a string map into JSON.
 */
package com.garsadex.ssl.AuthManager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.sdk.base.SFSDKType;
import com.garsadex.ssl.AuthManager.bean.AuthInfo;
import com.garsadex.ssl.AuthManager.constant.AuthManagerConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class AuthUtils {
    private static final String TAG = "AuthUtils";

    /**
     * 从spf中读取认证json数据，转换为List返回
     *
     * @param context 应用上下文
     * @return 转换成list后的数据。未存储过时返回空集合
     */
    public static ArrayList<AuthInfo> getAuthInfosFromJson(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(AuthManagerConstant.HYBRID_AUTH_CONFIG_NAME, Context.MODE_PRIVATE);
        // The default value is the JSON of an empty list, so the first read returns an empty list
        // rather than null.
        String authJsonData = mSharedPreferences.getString(AuthManagerConstant.HYBRID_AUTH_CONFIG_JSON, new Gson().toJson(new ArrayList<AuthInfo>()));

        Gson gson = new Gson();
        // 将json字符串转为集合
        Type listType = new TypeToken<ArrayList<AuthInfo>>() {
        }.getType();
        ArrayList<AuthInfo> authInfos = (ArrayList<AuthInfo>) gson.fromJson(authJsonData, listType);
        return authInfos;
    }

    /**
     * 存储认证后的地址信息
     *
     * @param context    应用上下文，用于操作SharedPreferences
     * @param authInfos  要存储的认证数据
     * @return 是否存储成功
     */
    public static boolean setAuthInfosToLocal(Context context, ArrayList<AuthInfo> authInfos) {
        Gson gson = new Gson();
        SharedPreferences.Editor mEditor = context.getSharedPreferences(
                AuthManagerConstant.HYBRID_AUTH_CONFIG_NAME,
                Context.MODE_PRIVATE).edit();
        mEditor.putString(AuthManagerConstant.HYBRID_AUTH_CONFIG_JSON, gson.toJson(authInfos));
        // commit writes synchronously and reports whether it succeeded, which lets this method
        // return a boolean.
        boolean isSetSuccess = mEditor.commit();
        // 提交后返回
        return isSetSuccess;
    }

    /**
     * 保存本次认证的地址信息，同一地址的旧记录会被替换
     *
     * @param context    应用上下文
     * @param authInfos  当前的数据
     * @param address    本次认证的地址
     * @param serverType 本次认证类型
     * @return 更新后的数据
     */
    public static ArrayList<AuthInfo> saveAuthInfosToLocal(Context context, ArrayList<AuthInfo> authInfos, String address, SFSDKType serverType) {
        if (authInfos == null) {
            authInfos = new ArrayList<>();
        }
        // Only the first record with this address is removed. Matching is by address alone, so a
        // record with a different service type is also replaced.
        Iterator<AuthInfo> iterator = authInfos.iterator();
        while (iterator.hasNext()) {
            AuthInfo data = iterator.next();
            if (address.equals(data.getAddress())) {
                iterator.remove();
                break;
            }
        }
        // The new record gets the current time, so after the sort it comes before any record with
        // an earlier time; for example, saving at 5000 ms into records at 3000 and 1000 gives
        // 5000, 3000, 1000.
        authInfos.add(new AuthInfo(address, serverType.intValue(), System.currentTimeMillis()));
        Collections.sort(authInfos);
        AuthUtils.setAuthInfosToLocal(context, authInfos);
        return authInfos;
    }

    /**
     * 清除本地认证保存的数据
     *
     * @param context    应用上下文
     * @param authInfos  当前数据
     * @param address    要清除的地址
     * @return 更新后的数据
     */
    public static ArrayList<AuthInfo> clearAuthInfoToLocal(Context context, ArrayList<AuthInfo> authInfos, String address) {
        // An empty address is rejected before anything is changed or written, and the given list,
        // which may be null, is returned as is.
        if (address.isEmpty()){
            Log.error2(TAG, "clear data fail", "address is empty");
            return authInfos;
        }

        // A null list becomes an empty one, so the write below stores an empty JSON list.
        if (authInfos == null) {
            authInfos = new ArrayList<>();
        }
        Iterator<AuthInfo> iterator = authInfos.iterator();
        while (iterator.hasNext()) {
            AuthInfo data = iterator.next();
            if (address.equals(data.getAddress())) {
                iterator.remove();
                break;
            }
        }
        // Removing an element keeps the order, so this sort changes something only if the list
        // passed in was not already sorted.
        Collections.sort(authInfos);
        AuthUtils.setAuthInfosToLocal(context, authInfos);
        return authInfos;
    }

    /**
     * 创建SDP二次认证Json配置信息
     *
     * @param map    配置信息
     * @return string with json
     */
    public static String createSDPTimeoutJson(Map<String, String> map) {
        // Each map entry becomes one JSON property; for example, a map holding the timeout key
        // with the value "30" gives {"timeOut":"30"}.
        Gson gson = new Gson();
        String config = gson.toJson(map);
        return config;
    }

}
