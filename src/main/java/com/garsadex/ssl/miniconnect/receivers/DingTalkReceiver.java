/*
 * Logs the VPN user out when a broadcast arrives whose data URI carries a non-empty "code" or
 * "vpn_token" query parameter. Broadcasts with neither parameter are ignored.
 */
package com.garsadex.ssl.miniconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.ssl.miniconnect.utils.Common;

public class DingTalkReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    private static final String SSL_REQUEST_KEY = "request";
    private static final String SSL_REQUEST_VALUE = "stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "send: " + context.getPackageName());
        Uri uri = intent.getData();
        String code = uri.getQueryParameter("code");
        String token = uri.getQueryParameter("vpn_token");
        // The broadcast is skipped only when both parameters are missing or empty; either one
        // alone is enough to trigger the logout.
        if(TextUtils.isEmpty(code) && TextUtils.isEmpty(token)) {
            return;
        }
        Common.vpnLogout();
    }
}
