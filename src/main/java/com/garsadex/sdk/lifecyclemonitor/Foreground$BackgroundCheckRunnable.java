package com.garsadex.sdk.lifecyclemonitor;

import android.app.Activity;

import java.lang.ref.WeakReference;

class Foreground$BackgroundCheckRunnable implements Runnable {
    final WeakReference activityRef;
    final Foreground foreground;

    Foreground$BackgroundCheckRunnable(Foreground foreground, WeakReference activityRef) {
        this.foreground = foreground;
        this.activityRef = activityRef;
    }

    /**
     * Runs CHECK_DELAY ms after a pause unless cancelled. A collected activity yields null, which
     * checkWentBackground ignores.
     */
    public void run() {
        foreground.checkWentBackground((Activity) activityRef.get());
    }
}
