/*
 * Drain loop run by ToastManager's background thread. It pops and shows toasts until the queue is
 * empty, then clears the manager's thread and running state so the next enqueue starts a new
 * thread.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final ToastManager manager;
    ToastRunnable(ToastManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.running = true;

        while (manager.toasts.size() > 0) {
            if (manager.toasts.size() > 0) {
                // pop takes from the head while add appends at the tail, so toasts show in FIFO
                // order.
                Toast toast = manager.toasts.pop();
                toast.show();
            }

            try {
                // The pause also follows the last toast, so the thread lives one interval longer
                // than the queue.
                Thread.sleep(manager.interval);
            } catch (Exception e) {
            }

        }
        // Clearing both fields lets startIfNeeded spawn a new thread for the next toast.
        manager.thread = null;
        manager.running = false;
    }
}
