package com.garsadex.sdk.netruletoast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.SFSecuritySDK;
import com.garsadex.sdk.utils.SFLogN;

import java.io.File;

/**
 * Shares the SDK's logs from the net-rule toast: they are zipped and handed to a share chooser
 * through the SDK's file provider.
 */
public class SFSdkAppShareLogs {
    private static final String TAG = "SFSdkAppShareLogs";

    private SFSdkAppShareLogs() {
    }

    private static final class InstanceHolder {
        private static final SFSdkAppShareLogs INSTANCE = new SFSdkAppShareLogs();
    }

    public static SFSdkAppShareLogs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The authority of the SDK's file provider, or null when the app does not declare it, so the
     * logs can't be shared.
     */
    public String getSdkShareLogManager() {
        Context context = GarsadexCore.getContext();
        if (context == null) {
            return null;
        }
        String authority = context.getPackageName() + SFSdkFileProvider.AUTHORITY_SUFFIX;
        return context.getPackageManager().resolveContentProvider(authority, 0) == null ? null : authority;
    }

    public void shareFile(Activity activity) {
        String authority = getSdkShareLogManager();
        if (authority == null) {
            SFLogN.warn2(TAG, "shareFile failed", "the SDK's file provider is not declared");
            return;
        }
        File dir = new File(activity.getCacheDir(), "garsadex_share");
        dir.mkdirs();
        File logZip = new File(SFSecuritySDK.packLog(new File(dir, "sdk_logs.zip").getPath()));
        Uri uri = FileProvider.getUriForFile(activity, authority, logZip);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
