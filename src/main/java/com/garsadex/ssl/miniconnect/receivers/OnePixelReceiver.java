package com.garsadex.ssl.miniconnect.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.ssl.miniconnect.activities.OnePixelActivity;

/**
 * Screen off starts the one-pixel keep-alive window; screen on or unlock finishes it.
 */
public class OnePixelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent onePixel = new Intent(context, OnePixelActivity.class);
            onePixel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(onePixel);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            OnePixelActivity.finishIfShowing();
        }
    }
}
