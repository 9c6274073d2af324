/*
 * Singleton that queues toasts and shows them one at a time on a background thread. A
 * ToastRunnable drains the queue, pausing between toasts. The queue, interval, thread and running
 * flag are shared with that runnable.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.LinkedBlockingDeque;

public class ToastManager {
    volatile LinkedBlockingDeque<Toast> toasts = new LinkedBlockingDeque<Toast>();
    volatile Thread thread;
    /**
     * Milliseconds. One value is shared by every queued toast, and each show call overwrites it.
     */
    long interval = 2000;
    volatile boolean running = false;

    private static ToastManager instance;

    private ToastManager() {

    }

    /**
     * Double-checked locking; the second null check stops two threads from both creating an
     * instance.
     */
    public static ToastManager getInstance() {
        if (null == instance) {
            synchronized (ToastManager.class) {
                if (null == instance) {
                    instance = new ToastManager();
                }
            }
        }
        return instance;
    }

    public void show(
            final Context context,
            String text,
            long showInterval) {
        final Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Applies to toasts already waiting as well, because the drain thread reads the interval
        // before each pause.
        interval = showInterval;
        enqueue(toast);

    }

    private void enqueue(Toast toast) {

        toasts.add(toast);
        startIfNeeded();
    }

    private void startIfNeeded() {

        // A new drain thread is started only when none is active; otherwise the running thread
        // picks up the new toast.
        if (!running && thread == null) {
            thread = new Thread(new ToastRunnable(this));
            thread.start();
        }
    }
}
