package com.garsadex.sdk.sso.Garsadex_j;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Dispatches only once both the web loader and the bitmap have arrived, and only while isCancelled()
 * is false.
 */
public class ResultTask extends CancelableTask {
    public final WebPageSnapshot result = new WebPageSnapshot();
    // bit 0x1: web loader received, bit 0x2: bitmap received
    private int state = 0;
    private final CaptureKey key;
    private final WeakReference<Activity> activityRef;
    private final String tag;
    private Handler handler;
    WebCaptureListener dispatcher;
    com.garsadex.sdk.sso.web.WebPage webLoader;

    public ResultTask(Activity activity, CaptureKey key, String tag, Handler handler, WebCaptureListener dispatcher) {
        this.key = key;
        this.activityRef = new WeakReference<>(activity);
        this.tag = tag;
        this.handler = handler;
        this.dispatcher = dispatcher;
    }

    public void onWebLoaded(final com.garsadex.sdk.sso.web.WebPage webLoader, String tag) {
        if (this.isCancelled() || !this.tag.equals(tag)) {
            return;
        }
        this.webLoader = webLoader;
        this.tryDispatch(0x0000_0001);
    }

    /**
     * Refused for a different key (compared by reference), when isCancelled() is true, or once both
     * parts have arrived, so the target can change only before dispatch.
     */
    public synchronized boolean rebind(CaptureKey key, Handler handler, WebCaptureListener dispatcher) {
        if (this.key != key
            || this.isCancelled()
            || (state & (0x0000_0001 | 0x0000_0002)) == (0x0000_0001 | 0x0000_0002)
            ) {
            return false;
        }
        this.handler = handler;
        this.dispatcher = dispatcher;
        return true;
    }

    public void onBitmapLoaded(final Bitmap bitmap) {
        if (this.isCancelled()) {
            return;
        }
        this.result.Garsadex_c = bitmap;
        this.tryDispatch(0x0000_0002);
    }


    /**
     * Any call after both bits are set dispatches again. A cleared activity skips dispatch. With
     * no handler, the dispatcher runs on the caller's thread while the lock is held.
     */
    private synchronized void tryDispatch(int newState) {
        this.state = this.state | newState;
        if ((this.state & (0x0000_0001 | 0x0000_0002)) != (0x0000_0001 | 0x0000_0002)
            || this.isCancelled()) {
            return;
        }
        final Activity activity = this.activityRef.get();
        if (activity == null) {
            return;
        }
        if (this.webLoader != null) {
            this.webLoader.setSnapshot(this.result);
        }
        if (this.handler == null) {
            this.dispatcher.onWebPageCaptured(activity, this.webLoader);
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatcher.onWebPageCaptured(activity, webLoader);
                }
            });
        }
    }
}
