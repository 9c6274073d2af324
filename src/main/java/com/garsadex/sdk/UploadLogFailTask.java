/*
 * Main-thread Runnable posted by UploadLogListenerImpl.onUploadLogFail. It carries the log key,
 * error code and message, and reads the wrapper's uploadLogListener again when it runs.
 */
package com.garsadex.sdk;

class UploadLogFailTask implements Runnable {

    final UploadLogListenerImpl listener;
    final String logKey;
    final int errorcode;
    final String errorMsg;

    UploadLogFailTask(UploadLogListenerImpl listener, String logKey, int errorcode, String errorMsg) {
        this.listener = listener;
        this.logKey = logKey;
        this.errorcode = errorcode;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        listener.wrapper.uploadLogListener.onUploadLogFail(logKey, errorcode, errorMsg);
    }
}
