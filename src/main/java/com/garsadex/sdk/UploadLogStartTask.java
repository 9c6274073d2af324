/*
 * Posted by UploadLogListenerImpl to report, on the main thread, that upload of the given log key
 * began.
 */
package com.garsadex.sdk;

class UploadLogStartTask implements Runnable {

    final UploadLogListenerImpl listener;
    final String logKey;

    UploadLogStartTask(UploadLogListenerImpl listener, String logKey) {
        this.listener = listener;
        this.logKey = logKey;
    }

    @Override
    public void run() {
        listener.wrapper.uploadLogListener.onUploadLogStart(logKey);
    }
}
