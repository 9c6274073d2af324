package com.garsadex.ssl.miniconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.miniconnect.activities.MainActivity;
import com.garsadex.ssl.miniconnect.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start (README, "Start"): not part of the test run, started alone with
 * {@code mvn test -Dtest=MiniConnectStart}. It starts the gateway stand-in and points the app's
 * servers at it; Robolectric, the host, creates MiniConnectApplication (its native libraries come
 * from the stand-ins in target/native) and the launcher MainActivity. It prints what the screen
 * shows, with the auth-entry list's rows once the list has been fetched from the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniConnectStart {

    @Test
    public void start() throws Exception {
        Gateway gateway = new Gateway(Gateway.loadData(null)).start();
        System.setProperty(ServerConfig.SERVER_PROPERTY, gateway.url());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.apps_entrance_list);
            // the list as cached, then as the gateway sends it (the update check runs meanwhile)
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 1920);
            System.out.println("==== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
            print(activity.getWindow().getDecorView(), "");
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                System.out.println("==== over it, a popup:");
                print(popup.getContentView(), "");
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("==== then started: " + next.getComponent().getShortClassName());
                Activity started = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(started.getWindow().getDecorView(), "");
            }
        } finally {
            gateway.stop();
        }
    }

    // each shown view with text, by depth; a hidden auth row says so
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list (" + ((RecyclerView) view).getAdapter().getItemCount() + " rows):");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof RecyclerView ? indent + "  row " + i + ": " : indent + "  ");
            }
        }
    }
}
