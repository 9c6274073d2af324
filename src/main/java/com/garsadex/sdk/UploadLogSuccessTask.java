/*
 * Posted by UploadLogListenerImpl to report, on the main thread, that upload of the given log key
 * succeeded.
 */
package com.garsadex.sdk;

class UploadLogSuccessTask implements Runnable {

    final UploadLogListenerImpl listener;
    final String logKey;

    UploadLogSuccessTask(UploadLogListenerImpl listener, String logKey) {
        this.listener = listener;
        this.logKey = logKey;
    }

    @Override
    public void run() {
        listener.wrapper.uploadLogListener.onUploadLogSuccess(logKey);
    }
}
