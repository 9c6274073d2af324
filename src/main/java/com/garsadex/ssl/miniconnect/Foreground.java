/*
 * Tracks whether the app has any visible activity by listening to every activity lifecycle
 * callback, and tells registered listeners when the app moves between foreground and background.
 * Resume records the top activity, pause clears it and posts a delayed check, and start, resume
 * and stop cancel that check. onActivityCeased reports background only when nothing is resumed and
 * the ceased activity is the one last recorded. It also shows a session-shutdown notice when the
 * LoginStatusManager flag is set, and its OK button restarts the task at MainActivity. init must
 * run before the no-argument get.
 */
package com.garsadex.ssl.miniconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.LoginStatusManager;
import com.garsadex.ssl.miniconnect.activities.LoginActivity;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.activities.OnePixelActivity;
import com.garsadex.ssl.miniconnect.userhome.UserHomeActivity;
import com.garsadex.ssl.miniconnect.widget.CustomDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Foreground implements Application.ActivityLifecycleCallbacks {

  public static final String TAG = "Foreground";
  /**
   * Milliseconds between a pause and the background check. When the next activity resumes within
   * this time, the check is cancelled, so a switch between activities is not reported as
   * background.
   */
  public static final long CHECK_DELAY = 2000L;

  /**
   * Created once by init. Until then, the no-argument get throws.
   */
  private static Foreground instance;
  private static final String TAG_SHOW_TUN_SHUTDOWN = "tag.show_tun_shutdown";

  /**
   * Set to true only in start or resume, and only when the activity is not changing
   * configurations. Set to false only in onActivityCeased.
   */
  private boolean foreground;

  /**
   * A weak reference, so tracking does not keep a finished activity alive. It is replaced on start
   * and resume, and on stop when another activity is on top.
   */
  private WeakReference<Activity> currentActivity;

  /**
   * Only the most recently posted check is kept here, so removeCallbacks cancels that one alone.
   */
  private Runnable check;
  /**
   * Non-null only from an activity's resume to its pause; null means no activity is currently
   * resumed.
   */
  private Activity topActivity;
  /**
   * Dialogs from showVpnShutdownTip2, keyed by their host activity, so onActivityDestroyed can
   * dismiss them. There is at most one entry per activity.
   */
  HashMap<Activity, CustomDialogFragment> mDialogFragmentMap = new HashMap<>(2);

  public interface Listener {

    void onBecameForeground();

    void onBecameBackground();
  }

  /**
   * Guarded by synchronized(this). Duplicates are allowed: a listener added twice is called twice,
   * and each remove drops one occurrence.
   */
  private ArrayList<Foreground.Listener> listeners = new ArrayList<Foreground.Listener>(4);

  /**
   * Bound to the looper of the thread that constructs the instance, which is the thread calling
   * init.
   */
  private Handler handler = new Handler();

  /** Its must be called in Application.onCreate. */
  public static Foreground init(Application application) {
    // Only the first call registers the callbacks. Later calls return the same instance and ignore
    // the argument.
    if (instance == null) {
      instance = new Foreground();
      application.registerActivityLifecycleCallbacks(instance);
    }

    return instance;
  }

  /** Initialises the instance via {@link #init(Application)} when it does not exist yet. */
  public static Foreground get(Application application) {
    if (instance == null) {
      init(application);
    }
    return instance;
  }

  public static Foreground get() {
    if (instance == null) {
      throw new IllegalStateException(
          "Foreground is not initialised - first invocation must use parameterised init/get");
    }

    return instance;
  }

  public boolean isForeground() {
    return foreground;
  }

  public boolean isBackground() {
    return !foreground;
  }

  /**
   * The returned value may be null.
   */
  public Activity getTopActivity() {
    return topActivity;
  }

  public void addListener(Listener listener) {
    synchronized (this) {
      listeners.add(listener);
    }
  }

  public void removeListener(Listener listener) {
    synchronized (this) {
      listeners.remove(listener);
    }
  }

  /**
   * CLEAR_TASK together with NEW_TASK removes the task's activities and makes MainActivity its
   * root; finish also ends the given activity.
   */
  final void gotoMainActivity(Activity activity) {
    Log.info(TAG, "gotoMainActivity");
    Intent intent = new Intent(activity, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  public void showDialog() {
    Activity activity = currentActivity.get();
    if (activity == null || activity instanceof OnePixelActivity) {
      return;
    }
    // Short-circuit order matters: in the background the flag is not consumed, so a later resume
    // can still show the notice. On LoginActivity or MainActivity the flag is consumed first and
    // the notice is dropped.
    if (!this.isForeground() || !LoginStatusManager.isNeedShowDialog.compareAndSet(true, false)) {
      Log.info(TAG, "showDialog curactivity:" + activity);
      return;
    }
    if (activity instanceof LoginActivity || activity instanceof MainActivity) {
      return;
    }

    // Only the fragment path records the dialog in mDialogFragmentMap; the plain AlertDialog is
    // not tracked.
    if (activity instanceof FragmentActivity) {
      showVpnShutdownTip2((FragmentActivity) activity);
    } else {
      showVpnShutdownTip(activity);
    }
  }

  private void showVpnShutdownTip2(final FragmentActivity activity) {
    Log.info(TAG, "showVpnShutdownTip2");

    CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity);
    builder.setTitle(activity.getString(R.string.dialog_notice))
        .setMessage(R.string.session_shutdown)
        .setCancelable(false)
        .setPositiveButton(
            R.string.ok,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Only the map entry is removed here; the activity itself is finished by
                // gotoMainActivity.
                if (!mDialogFragmentMap.isEmpty()) {
                  Log.info(TAG, "showVpnShutdownTip2 dismiss");
                  mDialogFragmentMap.remove(activity);
                }
                gotoMainActivity(activity);
              }
            });

    CustomDialogFragment dialogFragment = builder.create();
    dialogFragment.show(activity.getSupportFragmentManager(), TAG_SHOW_TUN_SHUTDOWN);
    // A second dialog on the same activity replaces the earlier map entry.
    mDialogFragmentMap.put(activity, dialogFragment);
    Log.info(TAG, "dialogFragmentMap size is " + mDialogFragmentMap.size());
  }

  private void showVpnShutdownTip(final Activity activity) {
    Log.info(TAG, "showVpnShutdownTip");
    // Fallback for non-fragment activities: it builds the same notice from a layout, with the
    // negative button cleared and hidden so that only OK remains.
    LayoutInflater inflater = LayoutInflater.from(activity);
    final View view =
        inflater.inflate(R.layout.layout_custom_dialog, /*parent= */ null, /*attachToRoot= */
            false);
    TextView title = (TextView) view.findViewById(R.id.tv_custom_dialog_title);
    TextView content = (TextView) view.findViewById(R.id.tv_custom_dialog_text);
    TextView sub_content = (TextView) view.findViewById(R.id.tv_custom_dialog_sub_text);
    TextView negative = (TextView) view.findViewById(R.id.btn_custom_dialog_negative);
    final Button positive = (Button) view.findViewById(R.id.btn_custom_dialog_positive);

    title.setText(R.string.dialog_notice);
    content.setText(R.string.session_shutdown);
    sub_content.setText("");

    // 只设置OK按钮
    negative.setText("");
    negative.setVisibility(View.GONE);
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    // Non-cancelable, so back or an outside touch does not close it; only the positive button
    // does.
    builder.setCancelable(false);
    final AlertDialog dialog = builder.create();
    positive.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            gotoMainActivity(activity);
          }
        });
    dialog.show();
  }

  /**
   * Same filtering as showDialog, but with no foreground test, since it runs on resume. The flag
   * is consumed before the Login, Main and UserHome checks, so on those screens the notice is
   * discarded rather than deferred.
   */
  private void checkIsNeedShowDialog(Activity activity) {
    if (activity instanceof OnePixelActivity) {
      return;
    }
    if (!LoginStatusManager.isNeedShowDialog.compareAndSet(true, false)) {
      return;
    }
    if (activity instanceof LoginActivity || activity instanceof MainActivity) {
      return;
    }
    if (activity instanceof UserHomeActivity) {
      UserHomeActivity userHomeActivity = (UserHomeActivity) activity;
      // 存在合法的intent时，不再弹出vpn掉线提示
      if (userHomeActivity.checkIntentValid()) {
        return;
      }
    }

    if (activity instanceof FragmentActivity) {
      showVpnShutdownTip2((FragmentActivity) activity);
    } else {
      showVpnShutdownTip(activity);
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Log.info(TAG, "onActivityResumed:" + activity.getClass().getSimpleName());
    topActivity = activity;

    // Runs before currentActivity is updated, using the activity being resumed.
    checkIsNeedShowDialog(activity);

    if (activity != currentActivity.get()) {
      currentActivity = new WeakReference<>(activity);
    }
    // Cancels the check from the previous activity's pause. Example: A pauses at 0 ms and
    // schedules a check for 2000 ms; B resumes at 300 ms, removes it, and background is never
    // reported.
    if (check != null) {
      handler.removeCallbacks(check);
    }

    // A restart caused by a configuration change, such as rotation, does not count as a
    // transition.
    if (!foreground && activity != null && !activity.isChangingConfigurations()) {
      foreground = true;
      Log.warn(TAG, "became foreground");
      dispatchBecameForeground();
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Cleared so that onActivityCeased can tell that no activity is resumed.
    topActivity = null;
    // No check is posted during a configuration change, because the recreated activity will
    // resume.
    if (!activity.isChangingConfigurations()) {
      final WeakReference<Activity> reference = new WeakReference<>(activity);
      // Stores the runnable in check while posting it. The weak reference keeps the pending
      // runnable from holding the activity for the delay.
      handler.postDelayed(
          check =
              new Runnable() {
                @Override
                public void run() {
                  onActivityCeased(reference.get());
                }
              },
          CHECK_DELAY);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    // Start alone can flip the app to foreground, before resume arrives.
    currentActivity = new WeakReference<>(activity);
    if (check != null) {
      handler.removeCallbacks(check);
    }

    if (!foreground && activity != null && !activity.isChangingConfigurations()) {
      foreground = true;
      Log.warn(TAG, "became foreground");
      dispatchBecameForeground();
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Stop cancels the delayed check and evaluates the state immediately instead.
    if (check != null) {
      handler.removeCallbacks(check);
    }
    // When another activity has already resumed, currentActivity points to it. Example: A opens B,
    // so A pauses, B resumes with topActivity B, and A stops; currentActivity becomes B, A does
    // not match, and the app stays in the foreground.
    if (topActivity != null) {
      currentActivity = new WeakReference<>(topActivity);
    }
    onActivityCeased(activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Looks up the key by identity, without hashing.
    if (mDialogFragmentMap != null && !mDialogFragmentMap.isEmpty()) {
      for (Map.Entry<Activity, CustomDialogFragment> entry : mDialogFragmentMap.entrySet()) {
        if (entry.getKey() == activity) {
          try {
            Log.info(TAG, "dialog fragment dismiss ok, activity: " + activity);
            // The entry is removed before dismiss, so the map drops the activity even if dismiss
            // throws; the exception is logged, not rethrown.
            mDialogFragmentMap.remove(activity);
            entry.getValue().dismiss();
          } catch (Exception e) {
            Log.error2(TAG, "dialog fragment dismiss occuer exception", e.toString());
          }
          // keys are unique; stop iterating after the map was modified
          break;
        }
      }
    }
  }

  /**
   * All three conditions must hold: the app is in the foreground, no activity is resumed, and the
   * ceased activity is the last recorded one. A null activity, such as a reference that was
   * cleared, never causes background.
   */
  final void onActivityCeased(Activity activity) {
    if (foreground && topActivity == null && activity == currentActivity.get()) {
      if (activity != null && !activity.isChangingConfigurations()) {
        foreground = false;
        Log.warn(TAG, "went background");
        dispatchBecameBackground();
      }
    }
  }

  /**
   * Takes a snapshot under the lock and notifies outside it, so a listener can add or remove
   * listeners during its callback without a ConcurrentModificationException.
   */
  private void dispatchBecameForeground() {
    Foreground.Listener[] copy;
    synchronized (this) {
      if (listeners.isEmpty()) {
        return;
      }
      copy = new Foreground.Listener[listeners.size()];
      listeners.toArray(copy);
    }

    for (Foreground.Listener l : copy) {
      l.onBecameForeground();
    }
  }

  /**
   * Same snapshot-then-notify pattern as the foreground dispatch.
   */
  private void dispatchBecameBackground() {
    Foreground.Listener[] copy;
    synchronized (this) {
      if (listeners.isEmpty()) {
        return;
      }
      copy = new Foreground.Listener[listeners.size()];
      listeners.toArray(copy);
    }

    for (Foreground.Listener l : copy) {
      l.onBecameBackground();
    }
  }
}
