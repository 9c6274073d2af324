package com.garsadex.ssl.miniconnect.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.garsadex.ssl.miniconnect.R;

import java.io.File;

/**
 * Hands a downloaded apk to the system installer through the app's FileProvider.
 */
public class InstallApk {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    public static void startInstall(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context,
                context.getString(R.string.provider_file_authorities), apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
