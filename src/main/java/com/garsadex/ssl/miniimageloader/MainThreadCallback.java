/*
 * Receives a load's outcome: the Bitmap on success, or a failure message.
 */
package com.garsadex.ssl.miniimageloader;

import android.graphics.Bitmap;

/**
 * 调用结果回调，调用线程必须为主线程
 */
interface MainThreadCallback {

    void onSuccess(Bitmap bitmap);

    void onFailed(String msg);
}
