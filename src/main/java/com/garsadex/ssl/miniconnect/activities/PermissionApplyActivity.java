/*
 * Screen where the user can exempt the app from battery optimization and open a startup or
 * background-run permission page. onCreate inflates the layout and wires the click listeners.
 * onResume rechecks the exemption each time the screen returns to the foreground, so after the
 * user comes back from a settings page the apply button is swapped for a status text and tick. The
 * battery request walks a chain of launches: the standard system request, then two fixed
 * system-manager pages, then general settings. Each failure is logged before the next step is
 * tried.
 */
package com.garsadex.ssl.miniconnect.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.utils.BatteryUtils;
import com.garsadex.ssl.miniconnect.utils.RequestStartUpPermissionHelper;

public class PermissionApplyActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PermissionApplyActivity";
    /**
     * Apply button; it is made invisible once the exemption is confirmed and never shown again by
     * this class.
     */
    private TextView tvApplyBatter;
    /**
     * Status text and tick icon, shown in place of the apply button after the exemption is
     * granted.
     */
    private TextView tvApplyBatterCorrect;
    private ImageView imgApplyBatterCorrect;
    private TextView tvBackgroundRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // The toolbar's navigation icon behaves the same as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvApplyBatter = (TextView) this.findViewById(R.id.tv_apply_batter);
        tvApplyBatterCorrect = (TextView) this.findViewById(R.id.tv_apply_batter_status);
        imgApplyBatterCorrect = (ImageView) this.findViewById(R.id.iv_apply_batter_correct);
        tvApplyBatter.setOnClickListener(this);
        tvBackgroundRun = (TextView) this.findViewById(R.id.tv_apply_background_run);
        tvBackgroundRun.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked here rather than in onCreate so the state refreshes when the user returns from
        // the settings screen launched below. Nothing here switches the views back if the
        // exemption is later revoked.
        if (BatteryUtils.isIgnoreBatteryOptimizations(this)) {
            tvApplyBatter.setVisibility(View.INVISIBLE);
            tvApplyBatterCorrect.setVisibility(View.VISIBLE);
            imgApplyBatterCorrect.setVisibility(View.VISIBLE);
        }
    }

    
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view fall to default and are
        // ignored.
        switch (v.getId()) {
            case R.id.tv_apply_batter:
                requestIgnoreBatteryOptimizationsIfNeed();
                break;
            case R.id.tv_apply_background_run:
                RequestStartUpPermissionHelper.requestStartUpPermission(this);
                break;
            default:
                break;
        }
    }

    private void requestIgnoreBatteryOptimizationsIfNeed() {
        // Opens the system request only when the app is not yet exempt; otherwise it shows the
        // confirmed state directly, as onResume does.
        if (!BatteryUtils.isIgnoreBatteryOptimizations(this)) {
            Log.info(TAG, "requestIgnoringBatteryOptimizationsIfNeed true");
            requestIgnoreBatteryOptimizations();
        } else {
            tvApplyBatter.setVisibility(View.INVISIBLE);
            tvApplyBatterCorrect.setVisibility(View.VISIBLE);
            imgApplyBatterCorrect.setVisibility(View.VISIBLE);
        }
    }

    public void requestIgnoreBatteryOptimizations() {
        // Each step in the fallback chain runs only if the previous startActivity throws, for
        // example when no activity on the device handles that intent.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0x101);
        } catch (Exception e) {
            Log.error2(TAG, "start activity failed.", "activity not found.", e);
            try {
                // First fallback: an explicit component in a system-manager package, launched
                // through showActivity.
                showActivity(this, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } catch (Exception ex) {
                Log.error2(TAG, "start activity failed.", "activity not found.", ex);
                try {
                    // Second fallback: another component in the same package.
                    showActivity(this, "com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity");
                } catch (Exception exx) {
                    Log.error2(TAG, "start activity failed.", "activity not found.", exx);
                    try {
                        // Last resort is the general settings screen; if that also fails, the
                        // error is only logged.
                        Intent settings = new Intent(Settings.ACTION_SETTINGS);
                        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settings);
                    } catch (Exception exxx) {
                        Log.error2(TAG, "start activity failed.", "activity not found.", exxx);
                    }
                }
            }
        }
    }

    /**
     * 在新任务中启动指定包名下的指定页面
     */
    private void showActivity(@NonNull Context context, @NonNull String packageName,
                              @NonNull String activityDir) {
        // An explicit component makes startActivity throw when that class is absent, which moves
        // requestIgnoreBatteryOptimizations to its next fallback. NEW_TASK lets the page start
        // from any Context.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
