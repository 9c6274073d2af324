/*
 * Runnable that shows one toast with the sandbox's context; ToastHelper posts it to the main
 * handler.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.widget.Toast;

import com.garsadex.sdk.sandbox.SandboxManager;

class ShowToastRunnable implements Runnable {
    final String text;
    final int duration;
    ShowToastRunnable (String text, int duration) {
        this.text = text;
        this.duration = duration;
    }
    public void run() {
        // The text and duration are fixed at construction, so each post shows exactly one toast.
        Toast.makeText(SandboxManager.getContext(), text, duration).show();
    }
}
