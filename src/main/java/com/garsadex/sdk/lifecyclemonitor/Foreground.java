/*
 * Tracks whether the app is in the foreground from Activity lifecycle callbacks and informs two
 * kinds of subscribers. Listener objects hear app-level transitions, and proxy listeners receive
 * each raw lifecycle callback. The foreground is entered when an activity starts or resumes while
 * isInForeground is false. The background is detected when the top activity stops, or when a check
 * posted 500 ms after the top activity pauses finds it still on top. A start or resume within that
 * window cancels the check. Every transition test skips activities that are changing
 * configuration.
 */
package com.garsadex.sdk.lifecyclemonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.sdk.utils.SFLogN;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground implements SFBaseActivityLifeCycleCallbacks {
    /**
     * Delay in milliseconds between a pause of the top activity and the background check that
     * BackgroundCheckRunnable performs.
     */
    public static final long CHECK_DELAY = 500l;
    public static final String TAG = "Foreground-sdk1";

    public interface Listener {
        void onBecameForeground();

        void onDidBecameForeground();

        void onBecameBackground();

        void onWillBecameBackground();
    }

    private static class SingletonHolder {

        static final Foreground INSTANCE = new Foreground();
    }

    public static Foreground get() {

        return SingletonHolder.INSTANCE;
    }

    /**
     * Registers the shared instance for the application's activity lifecycle callbacks and returns
     * it. Tracking starts only from that point, so events of activities already running before the
     * call are not seen.
     */
    public static Foreground init(Application application) {
        SFLogN.info(TAG, "Foreground init");
        Foreground instance = get();
        application.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    /**
     * Set when an activity starts or resumes outside a configuration change, and cleared only by
     * checkWentBackground. It gates both the became-foreground and the became-background dispatch.
     */
    private boolean isInForeground;

    /**
     * Separate flag for the did-become-foreground event. It is set on resume and cleared by
     * checkWentBackground without any dispatch, so each return to the foreground fires
     * onDidBecameForeground once from onActivityResumed.
     */
    private boolean didBecomeForeground;

    /**
     * The resumed activity, or null between a pause and the next resume. topActivity is the last
     * activity started or resumed, and it is cleared only when that activity is destroyed.
     */
    private Activity foregroundActivity;
    private Activity topActivity;

    /**
     * Both lists are guarded by this object's monitor. Every dispatch copies them to an array
     * under the lock and calls out after releasing it, so a listener may add or remove listeners
     * during a callback.
     */
    private ArrayList<Listener> listeners = new ArrayList(4);

    private ArrayList<SFBaseActivityLifeCycleCallbacks> proxyListeners = new ArrayList(4);

    /**
     * Bound to the main looper, so the delayed check runs on the main thread, where Android also
     * delivers the lifecycle callbacks that read and write the state fields.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the most recently posted background check so that a later start, resume or stop can
     * cancel it.
     */
    private Runnable backgroundCheckRunnable = null;

    public void addListener(Listener listener) {
        synchronized (this) {
            // Duplicates are found with equals, so a listener is held once and gets each event
            // once. Proxy listeners have no such check.
            if (listeners.contains(listener)) {
                SFLogN.info(TAG, "addListener duplication");
                return;
            }
            listeners.add(listener);
        }
    }

    public void addProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
        synchronized (this) {
            proxyListeners.add(listener);
        }
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public boolean isBackground() {
        return !isInForeground;
    }

    public boolean isForeground() {
        return isInForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        dispatchProxyActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        SFLogN.info(TAG, "onActivityDestroyed:" + activity);
        if (topActivity == activity) {
            topActivity = null;
        }
        dispatchProxyActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatchProxyActivityPaused(activity);
        SFLogN.info(TAG, "onActivityPaused:" + activity);
        // Cleared before the configuration-change return, so even a rotating activity leaves no
        // foreground activity until it resumes.
        foregroundActivity = null;
        if (activity.isChangingConfigurations()) {
            return;
        }
        // Fires on every pause of the top activity that is not a configuration change, before it
        // is known whether another activity follows. For example, switching from A to B fires it
        // for A. No foreground event follows for B, because isInForeground stays true.
        dispatchWillBecameBackgroundIfNeeded(activity);
        // The weak reference lets a finished activity be collected during the delay. A cleared
        // reference hands null to checkWentBackground, which then does nothing.
        final WeakReference<Activity> act = new WeakReference<Activity>(activity);
        backgroundCheckRunnable = new BackgroundCheckRunnable(this, act);
        handler.postDelayed(
                backgroundCheckRunnable,
                CHECK_DELAY);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SFLogN.info(TAG, "onActivityResumed:" + activity);
        topActivity = activity;
        foregroundActivity = activity;
        // Cancels a pending background check, for example when a new activity resumes within 500
        // ms of the previous one pausing.
        if (backgroundCheckRunnable != null) {
            handler.removeCallbacks(backgroundCheckRunnable);
        }

        // On a normal launch onActivityStarted has already set the flag, so this block only
        // catches a resume seen without a prior start.
        if (!isInForeground && activity != null && !activity.isChangingConfigurations()) {
            isInForeground = true;
            SFLogN.info(TAG, "onActivityResumed, dispatchBecameForeground start!");
            dispatchBecameForeground();
            SFLogN.info(TAG, "onActivityResumed, dispatchBecameForeground end!");
        }
        // Set even during a configuration change, so the state stays foreground across a rotation.
        isInForeground = true;

        // Cold launch trace: when A starts, it dispatches became-foreground and sets
        // isInForeground. When A resumes, it skips the block above, but with didBecomeForeground
        // false it dispatches did-become-foreground here.
        if (!didBecomeForeground && activity != null && !activity.isChangingConfigurations()) {
            didBecomeForeground = true;
            SFLogN.info(TAG, "onActivityResumed, dispatchDidBecameForeground start!");
            dispatchDidBecameForeground();
            SFLogN.info(TAG, "onActivityResumed, dispatchDidBecameForeground end!");
        }
        didBecomeForeground = true;

        dispatchProxyActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatchProxySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The starting activity becomes top, so a check still pending for the previous top no
        // longer matches it.
        topActivity = activity;

        if (backgroundCheckRunnable != null) {
            handler.removeCallbacks(backgroundCheckRunnable);
        }

        if (!isInForeground && activity != null && !activity.isChangingConfigurations()) {

            SFLogN.info(TAG, "onActivityStarted, dispatchBecameForeground start!");
            dispatchBecameForeground();
            SFLogN.info(TAG, "onActivityStarted, dispatchBecameForeground end!");
            isInForeground = true;
        }
        dispatchProxyActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A pending check is cancelled only when the stopping activity is still top, because the
        // call below handles that activity right now.
        if (activity == topActivity && backgroundCheckRunnable != null) {
            handler.removeCallbacks(backgroundCheckRunnable);
        }
        // Home-press trace: A pauses and posts a check. A then stops while still top, which clears
        // both flags and dispatches became-background. On a switch to B, A is no longer top when
        // it stops, so nothing changes.
        checkWentBackground(activity);
        dispatchProxyActivityStopped(activity);
    }

    public void removeListener(Listener listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public void removeProxyListener(SFBaseActivityLifeCycleCallbacks listener) {
        synchronized (this) {
            proxyListeners.remove(listener);
        }
    }

    private void dispatchBecameForeground() {
        Listener[] listenersCopy;
        synchronized (this) {
            // Returns before allocating when there is no one to notify; every dispatch method
            // below follows the same copy-then-call pattern.
            if (listeners.isEmpty()) {
                SFLogN.debug(TAG, "listeners is Empty");
                return;
            }
            listenersCopy = new Listener[listeners.size()];
            listeners.toArray(listenersCopy);
        }
        for (Listener listener : listenersCopy) {
            SFLogN.debug(TAG, "dispatchBecameForeground -- " + listener.toString());
            listener.onBecameForeground();
        }
    }

    private void dispatchDidBecameForeground() {
        Listener[] listenersCopy;
        synchronized (this) {
            if (listeners.isEmpty()) {
                SFLogN.debug(TAG, "listeners is Empty");
                return;
            }
            listenersCopy = new Listener[listeners.size()];
            listeners.toArray(listenersCopy);
        }
        for (Listener listener : listenersCopy) {
            SFLogN.debug(TAG, "dispatchDidBecameForeground -- " + listener.toString());
            listener.onDidBecameForeground();
        }
    }

    private void dispatchWillBecameBackground() {
        Listener[] listeners;
        synchronized (this) {
            if (this.listeners.isEmpty()) {
                return;
            }
            listeners = new Listener[this.listeners.size()];
            this.listeners.toArray(listeners);
        }
        for (Listener l : listeners) {
            l.onWillBecameBackground();
        }
    }

    private void dispatchBecameBackground() {
        Listener[] listeners;
        synchronized (this) {
            if (this.listeners.isEmpty()) {
                return;
            }
            listeners = new Listener[this.listeners.size()];
            this.listeners.toArray(listeners);
        }
        for (Listener l : listeners) {
            l.onBecameBackground();
        }
    }

    private void dispatchProxyActivityCreated(Activity activity, Bundle savedInstanceState) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityCreated(activity, savedInstanceState);
        }
    }

    private void dispatchProxyActivityDestroyed(Activity activity) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityDestroyed(activity);
        }
    }

    private void dispatchProxySaveInstanceState(Activity activity, Bundle outState) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivitySaveInstanceState(activity, outState);
        }
    }

    private void dispatchProxyActivityStarted(Activity activity) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityStarted(activity);
        }
    }

    private void dispatchProxyActivityResumed(Activity activity) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityResumed(activity);
        }
    }

    private void dispatchProxyActivityPaused(Activity activity) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityPaused(activity);
        }
    }

    private void dispatchProxyActivityStopped(Activity activity) {
        SFBaseActivityLifeCycleCallbacks[] listeners;
        synchronized (this) {
            if (this.proxyListeners.isEmpty()) {
                return;
            }
            listeners = new SFBaseActivityLifeCycleCallbacks[this.proxyListeners.size()];
            this.proxyListeners.toArray(listeners);
        }
        for (SFBaseActivityLifeCycleCallbacks l : listeners) {
            l.onActivityStopped(activity);
        }
    }

    private void dispatchWillBecameBackgroundIfNeeded(Activity activity) {
        if (activity == topActivity && activity != null && !activity.isChangingConfigurations()) {
            dispatchWillBecameBackground();
        }
    }

    /**
     * 检查当前顶部 Activity 是否已切到后台
     *
     * @param activity
     */
    final void checkWentBackground(Activity activity) {
        // went background
        if (isInForeground && activity == topActivity && activity != null && !activity.isChangingConfigurations()) {
            // Reached from onActivityStopped or from the delayed check. Both require the activity
            // to be the current top and not changing configuration, so whichever runs first makes
            // the transition, and the other finds isInForeground already false.
            isInForeground = false;
            SFLogN.warn(TAG, "went background");
            dispatchBecameBackground();
        }

        // went background
        if (didBecomeForeground && activity == topActivity && activity != null && !activity.isChangingConfigurations()) {
            // Cleared without any listener call, so the next resume can fire onDidBecameForeground
            // again.
            didBecomeForeground = false;
            SFLogN.warn(TAG, "went background");

        }
    }

    /**
     * Posted by onActivityPaused and cancelled through backgroundCheckRunnable. After CHECK_DELAY
     * it only passes the weakly held activity to checkWentBackground.
     */
    static class BackgroundCheckRunnable implements Runnable {
        final WeakReference activityRef;
        final Foreground foreground;

        BackgroundCheckRunnable(Foreground foreground, WeakReference activityRef) {
            this.foreground = foreground;
            this.activityRef = activityRef;
        }

        public void run() {
            foreground.checkWentBackground((Activity) activityRef.get());
        }
    }
}
