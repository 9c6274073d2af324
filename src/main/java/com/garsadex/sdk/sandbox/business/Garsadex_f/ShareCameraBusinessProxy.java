/*
 * Intercepts five activity-start methods through hooks added to the activity-manager stub, all of
 * which share this proxy. Before each intercepted call goes on, preHandle reads the Intent from
 * the call's arguments. For an image-capture request whose output extra is a file URI, it creates
 * that file's parent directory through CryptoFilesManager. isEnabled decides for every hook at
 * once: the file-operation config must be on and the checked media package must be reported as not
 * installed.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog;
import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;

import java.io.File;

/**
 * @Description This class is the business of share camera
 */
public class ShareCameraBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {
    /**
     * When this is null, each hookX method adds nothing, so no start call is intercepted.
     */
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub hookManager;
    private PackageManager packageManager;

    public ShareCameraBusinessProxy(com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_a.ActivityManagerStub hookManager, PackageManager packageManager) {
        this.hookManager = hookManager;
        this.packageManager = packageManager;
    }

    /**
     * Each hook is built with this proxy, so its onCall runs preHandle here and its isEnabled asks
     * this class.
     */
    private void hookStartActivity() {
        if (hookManager != null) {
            hookManager.addHook(new StartActivityHook(this));
        }
    }

    private void hookStartActivityAndWait() {
        if (hookManager != null) {
            hookManager.addHook(new StartActivityAndWaitHook(this));
        }
    }

    private void hookStartActivityAsCaller() {
        if (hookManager != null) {
            hookManager.addHook(new StartActivityAsCallerHook(this));
        }
    }

    private void hookStartActivityAsUser() {
        if (hookManager != null) {
            hookManager.addHook(new StartActivityAsUserHook(this));
        }
    }

    private void hookStartActivityWithConfig() {
        if (hookManager != null) {
            hookManager.addHook(new StartActivityWithConfigHook(this));
        }
    }

    /**
     * All five hooks share this one proxy, so isEnabled turns them on or off together.
     */
    @Override
    public void registerHooks() {
        SandboxLog.info("ShareCameraBusinessProxy", "initBusiness");
        hookStartActivity();
        hookStartActivityAsCaller();
        hookStartActivityAsUser();
        hookStartActivityAndWait();
        hookStartActivityWithConfig();
    }

    /**
     * Both checks run again on each call, so a change in config or installed packages shows on the
     * next call. For example, if the config is on and the package is absent, this returns true. If
     * the package is installed, it returns false.
     */
    public boolean isEnabled() {
        if (!ConfigManager.getConfig("file_operation").isEnabled()) {
            SandboxLog.info("ShareCameraBusinessProxy", "CONFIG_FILE_OPERATION is disenabled");
            return false;
        }
        boolean isEnable = (!CryptoFilesManager.checkPackageInstalled("com.garsadex.emm.media"));
        SandboxLog.info("ShareCameraBusinessProxy","checkPackageInstalled isEnable: "+ isEnable);
        return isEnable;
    }

    public void preHandle(Object... args) {
        // A null argument array leaves the call untouched. A non-null array still needs enough
        // elements for the index chosen below.
        if (args == null) {
            return;
        }
        Intent intent = null;
        // The intent sits at args[2] when isAtLeastJellyBeanMr2() is true, else at args[1]; a shorter array
        // throws.
        if (com.garsadex.sdk.sandbox.common.utils.VersionUtils.isAtLeastJellyBeanMr2()) {
            intent = (Intent)(args[2]);
        } else {
            intent = (Intent)(args[1]);
        }

        // A null Intent in the chosen slot ends the handling here. No directory is made, and the
        // hook still lets the call go on.
        if (intent == null) {
            SandboxLog.debug("ShareCameraBusinessProxy", "preHandleForCamera failed", "intent is null");
            return;
        }

        // The action is compared case-insensitively. A null action gives false, so any other
        // request passes through unchanged.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equalsIgnoreCase(intent.getAction())) {
            SandboxLog.info("ShareCameraBusinessProxy", "preHandleForCamera IMAGE_CAPTURE");
            Bundle options = intent.getExtras();
            if (options == null) {
                SandboxLog.debug("ShareCameraBusinessProxy", "intent getExtras failed", "extras is null");
                return;
            }

            // A missing output extra comes back as null. That fails the instanceof test, so
            // nothing is created.
            Parcelable objectExtra = options.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (objectExtra instanceof Uri) {
                Uri uri = (Uri)objectExtra;
                String uriScheme = uri.getScheme();
                String path = uri.getPath();
                SandboxLog.info("ShareCameraBusinessProxy", "preHandleForCamera scheme = " + uriScheme + " path = " + path);
                if ("file".equalsIgnoreCase(uriScheme)) {
                    File file = new File(path);
                    SandboxLog.info("ShareCameraBusinessProxy", "preHandleForCamera getParent = " + file.getParent());
                    CryptoFilesManager.getInstance().makeDirectoryDirect(file.getParent());
                }
            }
            SandboxLog.info("ShareCameraBusinessProxy", "preHandleForCamera end");
        }
    }
}
