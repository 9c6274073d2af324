/*
 * Carries onUploadLog's four strings unchanged from the inner SDK to the app's upload listener on
 * the main thread, reading the listener from the wrapper when it runs.
 */
package com.garsadex.sdk;

class UploadLogTask implements Runnable {

    final UploadLogListenerImpl listener;
    final String logKey;
    final String token;
    final String logStatus;
    final String status;

    UploadLogTask(UploadLogListenerImpl listener, String logKey, String token, String logStatus, String status) {
        this.listener = listener;
        this.logKey = logKey;
        this.token = token;
        this.logStatus = logStatus;
        this.status = status;
    }

    @Override
    public void run() {
        listener.wrapper.uploadLogListener.onUploadLog(logKey, token, logStatus, status);
    }
}
