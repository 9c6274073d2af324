package com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_e;

/**
 * Hooks the package manager service on Honor devices, whose extra checkGetInstalledAppsPermission
 * call guards the installed-app queries.
 */
public class HonorPackageManagerStub extends PackageManagerStub {
    private static HonorPackageManagerStub instance;

    private HonorPackageManagerStub() {
    }

    /** @return the stub, its proxy in place */
    public static HonorPackageManagerStub getInstance() {
        synchronized (HonorPackageManagerStub.class) {
            if (instance == null) {
                instance = new HonorPackageManagerStub();
            }
        }
        if (!instance.isInPlace()) {
            instance.inject();
        }
        return instance;
    }
}
