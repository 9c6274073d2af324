package com.garsadex.ssl.miniconnect.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens a vendor's autostart settings; each vendor falls back through showActivity, which throws
 * when the screen is not on the device, to commonRequestPermission.
 */
public abstract class IRequestPermissionHelper {

    abstract void requestStartUpPermission(Context context);

    /** Starts the activity of the package in a new task; throws if the device has none. */
    public void showActivity(Context context, String packageName, String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        start(context, intent);
    }

    /** Starts the package's launch activity in a new task; throws if the device has none. */
    public void showActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new ActivityNotFoundException(packageName);
        }
        start(context, intent);
    }

    /** This app's details screen in the system settings, where the user allows background runs. */
    public void commonRequestPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException(intent.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
