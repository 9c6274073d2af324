/*
 * Carries one progress report, with current and total as given by the inner SDK, to the app's
 * upload listener on the main thread; the listener is read from the wrapper at run time.
 */
package com.garsadex.sdk;

class UploadLogProgressTask implements Runnable {

    final UploadLogListenerImpl listener;
    final String logKey;
    final int current;
    final int total;

    UploadLogProgressTask(UploadLogListenerImpl listener, String logKey, int current, int total) {
        this.listener = listener;
        this.logKey = logKey;
        this.current = current;
        this.total = total;
    }

    @Override
    public void run() {
        listener.wrapper.uploadLogListener.onUploadLogProgress(logKey, current, total);
    }
}
