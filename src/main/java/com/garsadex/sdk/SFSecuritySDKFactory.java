package com.garsadex.sdk;

/**
 * Holds the inner SDK the wrapper built last, for the parts of the SDK that reach it without the
 * wrapper. Null until the wrapper's initSDK.
 */
public class SFSecuritySDKFactory {
    private volatile SFSecuritySDK securitySDK = null;

    private SFSecuritySDKFactory() {
    }

    private static final class InstanceHolder {
        private static final SFSecuritySDKFactory INSTANCE = new SFSecuritySDKFactory();
    }

    public static SFSecuritySDKFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SFSecuritySDK getSecuritySDK() {
        return securitySDK;
    }

    public void updateSecuritySDK(SFSecuritySDK sdk) {
        securitySDK = sdk;
    }
}
