/*
 * Opens the settings screen where the user can allow this app to start automatically, picking the
 * screen by device manufacturer. The static entry point lazily runs init, which runs the RomUtils
 * checks in a fixed order and stores one matching helper subclass in a shared static field that
 * later calls reuse. Each subclass tries one or more known settings activities in turn and moves
 * to the next when starting one throws. If none opens, it ends with the inherited
 * commonRequestPermission fallback. The Common subclass goes straight to that fallback for devices
 * that match no check.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garsadex.bugreport.logger.Log;

public class RequestStartUpPermissionHelper {
    private static final String TAG = "RequestPermissionHelper";

    /**
     * Chosen helper. It stays null until init runs, and init replaces it on every call, so it
     * reflects the checks made at that moment.
     */
    private static IRequestPermissionHelper INSTANCE = null;

    /**
     * 根据手机厂商，选择前往设置自启动权限的子类
     */
    public static void init() {
        Log.debug(TAG, "RequestStartUpPermissionHelper init, brand:" + Build.BRAND);
        // The first check that passes wins, so a device that would pass several checks gets the
        // earliest one in this chain. The MIUI and Meizu checks each start a getprop process,
        // while the others only read Build fields.
        if (RomUtils.checkIsHuaweiRom() || RomUtils.checkIsHonorRom()) {
            INSTANCE = new HuaWei();
        } else if (RomUtils.checkIsMiuiRom()) {
            INSTANCE = new XiaoMi();
        } else if (RomUtils.checkIsOppoRom()) {
            INSTANCE = new OPPO();
        } else if (RomUtils.checkIsVivoRom()) {
            INSTANCE = new VIVO();
        } else if (RomUtils.checkIsSamsungRom()) {
            INSTANCE = new Samsung();
        } else if (RomUtils.checkIsMeizuRom()) {
            INSTANCE = new MeiZu();
        } else {
            INSTANCE = new Common();
        }
    }

    private static class HuaWei extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            // Tries the startup app list screen first. If that cannot be opened, it logs the error
            // and tries the boot-start screen, and only if both throw does it use the common
            // request.
            try {
                showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } catch (Exception e) {
                Log.error2(TAG, "start activity failed.", "activity not found.", e);
                try {
                    showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
                } catch (Exception e1) {
                    commonRequestPermission(context);
                }
            }
        }
    }

    private static class XiaoMi extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            try {
                showActivity(context, "com.miui.securitycenter"
                        , "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } catch (Exception e) {
                Log.error2(TAG, "start activity failed.", "activity not found.", e);
                commonRequestPermission(context);
            }
        }
    }

    private static class OPPO extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            try {
                // Four candidate packages are tried in this order, and each catch moves on to the
                // next one. The common fallback runs only when all four throw.
                showActivity(context, "com.coloros.phonemanager");
            } catch (Exception e1) {
                try {
                    showActivity(context, "com.oppo.safe");
                } catch (Exception e2) {
                    try {
                        showActivity(context, "com.coloros.oppoguardelf");
                    } catch (Exception e3) {
                        try {
                            showActivity(context, "com.coloros.safecenter");
                        } catch (Exception e4) {
                            commonRequestPermission(context);
                        }
                    }
                }
            }
        }
    }

    private static class VIVO extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            try {
                showActivity(context, "com.iqoo.secure");
            } catch (Exception e) {
                commonRequestPermission(context);
            }
        }
    }

    private static class Samsung extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            Intent intent = new Intent();
            try {
                // The new-task flag lets the start succeed when the context is not an Activity.
                // The fallback below reuses this same intent, so the flag carries over to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // unflattenFromString expands a class name that begins with a dot by prefixing the
                // package name, so this names the dashboard activity inside that package.
                ComponentName comp = ComponentName
                        .unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    // The second candidate is built from an explicit package and full class name
                    // instead of the flattened form.
                    intent.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"));
                    context.startActivity(intent);
                } catch (Exception e1) {
                    commonRequestPermission(context);
                }
            }
        }
    }

    private static class MeiZu extends IRequestPermissionHelper {
        @Override
        protected void requestStartUpPermission(Context context) {
            Intent intent = new Intent();
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = ComponentName
                        .unflattenFromString("com.meizu.safe/.permission.SmartBGActivity");
                intent.setComponent(comp);
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    intent.setComponent(
                            ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
                    context.startActivity(intent);
                } catch (Exception e1) {
                    commonRequestPermission(context);
                }
            }
        }
    }

    private static class Common extends IRequestPermissionHelper {
        @Override
        public void requestStartUpPermission(Context context) {
            commonRequestPermission(context);
        }
    }

    public static void requestStartUpPermission(Context context) {
        // The first call picks the helper, so callers do not need to call init themselves.
        if (INSTANCE == null) {
            init();
        }
        INSTANCE.requestStartUpPermission(context);
    }

}
