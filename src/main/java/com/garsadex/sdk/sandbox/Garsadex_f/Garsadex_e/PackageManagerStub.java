package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

import com.garsadex.sdk.sandbox.SandboxManager;
import com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.ProxyStub;

/**
 * Hooks the package manager service (IPackageManager) of the process: its proxy is the app's
 * PackageManager's service and the main thread's.
 */
public class PackageManagerStub extends ProxyStub {
    private static PackageManagerStub instance;

    PackageManagerStub() {
    }

    /** @return the stub, its proxy in place */
    public static PackageManagerStub getInstance() {
        synchronized (PackageManagerStub.class) {
            if (instance == null) {
                instance = new PackageManagerStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }

    private static Object packageManager() {
        return SandboxManager.getContext().getPackageManager();
    }

    @Override
    protected Object current() throws Exception {
        return field(Class.forName("android.app.ApplicationPackageManager"), "mPM").get(packageManager());
    }

    @Override
    protected void install(Object obj) throws Exception {
        field(Class.forName("android.app.ApplicationPackageManager"), "mPM").set(packageManager(), obj);
        field(Class.forName("android.app.ActivityThread"), "sPackageManager").set(null, obj);
    }
}
