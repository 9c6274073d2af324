/*
 * Tracks whether the app as a whole is in the foreground by watching every activity's lifecycle
 * through one registered instance, and notifies listeners when that state flips. A start marks the
 * app foreground and cancels any pending check; stopping the current activity marks it background
 * at once, while a pause only schedules a delayed check, so another activity starting within two
 * seconds prevents a flip. init or get(Application) must run before get(), and because the Handler
 * uses the no-argument constructor, the first call needs a thread with a Looper.
 */
package com.garsadex.ssl.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.bugreport.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "Foreground";
    /**
     * Delay in milliseconds before a paused activity counts as ceased.
     */
    public static final long CHECK_DELAY = 2000;

    public interface Listener {

        void onBecameForeground();

        void onBecameBackground();

    }

    private static Foreground instance;

    private boolean foreground;
    private Activity current;
    private Handler handler = new Handler();
    /**
     * Holds only the most recently posted pause check, which onActivityStarted and
     * onActivityStopped cancel.
     */
    private Runnable check;



    /**
     * Guarded by synchronized(this); duplicates are allowed, so a listener added twice is called
     * twice per change.
     */
    private ArrayList<Listener> listeners = new ArrayList<Listener>(4);

    /**
     * Creates the instance and registers it for activity lifecycle callbacks on first call.
     *
     * @param application application to register on
     * @return an initialised Foreground instance
     */
    public static Foreground init(Application application){
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get(Application application){
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static Foreground get(){
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - first invocation must use parameterised init/get");
        }
        return instance;
    }

    public boolean isForeground(){
        return foreground;
    }

    public boolean isBackground(){
        return !foreground;
    }

    public void addListener(Listener listener){
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener){
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityPaused(final Activity activity) {
        // A pause caused by rotation or another configuration change is ignored, since the
        // activity is recreated rather than left.
        if ( activity.isChangingConfigurations() ) {
            return;
        }

        // The weak reference keeps the pending check from holding the activity; if it is
        // collected, get() returns null and onActivityCeased does nothing.
        final WeakReference<Activity> reference = new WeakReference<Activity>(activity);

        // Treat the activity as ceased if no other activity starts within the delay
        check = new Runnable() {
            @Override
            public void run() {
                onActivityCeased(reference.get());
            }
        };

        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityStarted(Activity activity){
        // current is updated first, so a later stop of the previous activity no longer matches it.
        this.current = activity;

        if (this.check != null) {
            handler.removeCallbacks(this.check);
        }

        // Only the transition from background fires listeners; starting a second activity while
        // already foreground does nothing.
        if (!foreground && activity != null && !activity.isChangingConfigurations() ){
            foreground = true;

            Log.warn(TAG, "became foreground");

            dispatchBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.check != null) {
            handler.removeCallbacks(this.check);
        }

        // Stopping reports at once without the delay; when A opens B, B starts before A stops, so
        // A is no longer current and nothing changes.
        onActivityCeased(activity);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == current) {
            current = null;
        }
    }

    final void onActivityCeased(Activity activity) {
        if ( foreground && activity == current && activity != null && !activity.isChangingConfigurations() ) {
            foreground = false;

            Log.warn(TAG, "went background");

            dispatchBecameBackground();
        }
    }

    private void dispatchBecameForeground(){
        Listener[] loop;

        synchronized (this) {
            if ( listeners.isEmpty() ) {
                return;
            }

            // Listeners are copied under the lock and called outside it, so a callback may add or
            // remove listeners without disturbing this loop.
            loop = new Listener[listeners.size()];
            listeners.toArray(loop);
        }

        for (Listener listener : loop) {
            listener.onBecameForeground();
        }
    }

    private void dispatchBecameBackground(){
        Listener[] loop;

        synchronized (this) {
            if ( listeners.isEmpty() ) {
                return;
            }

            loop = new Listener[listeners.size()];
            listeners.toArray(loop);
        }

        for (Listener listener : loop) {
            listener.onBecameBackground();
        }
    }

}
