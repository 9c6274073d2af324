package com.garsadex.sdk.base;

public interface SFUploadLogListener {
    /**
     * The server asks for the logs (logKey identifies the request).
     */
    void onUploadLog(String logKey, String title, String content, String packageName);

    void onUploadLogFail(String logKey, int errorCode, String errorMsg);

    void onUploadLogProgress(String logKey, int current, int total);

    void onUploadLogStart(String logKey);

    void onUploadLogSuccess(String logKey);
}
