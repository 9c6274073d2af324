package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.config.ShareConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the share_restriction config and installs the newActivity and callActivityOnCreate hooks.
 * The hooks read these fields on every call, so any change here changes activity launching.
 */
class InstrumentBusinessProxy extends com.garsadex.sdk.sandbox.common.BaseBusiness {

    ShareChecker restrictionHandler;
    ShareConfig shareConfig;
    String redirectActivityName;
    boolean activityRedirectEnabled = false;
    private boolean configLoaded = false;
    /**
     * Cleared and refilled in place on each config update and never replaced, so the hooks always
     * see this same list.
     */
    List<String> noRedirectActivities = new ArrayList<String>();
    private String disallowActivityName;
    private com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub hookManager;

    public InstrumentBusinessProxy( com.garsadex.sdk.sandbox.Garsadex_f.Garsadex_d.InstrumentationStub manager, ShareChecker handler ){
        hookManager = manager;
        restrictionHandler = handler;
        shareConfig = (ShareConfig) ConfigManager.getConfig( CONFIG_NAME );
        // With no config, redirect stays off and the names stay null.
        if( shareConfig != null ){
            activityRedirectEnabled = shareConfig.isActivityRedirectEnabled();
            redirectActivityName = shareConfig.getRedirectActivityName();
            disallowActivityName = shareConfig.getDisAllowActivityName();
            noRedirectActivities.addAll( shareConfig.getNoRedirectActivities() );
        }
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info( "TAG", "newActivity method hooked in Instrument class,config {  " +
                        "mActivityRedirectEnabled = " + activityRedirectEnabled +
                        " mTargetActivity = " + ( TextUtils.isEmpty( redirectActivityName ) ? "" : redirectActivityName ) +
                        " mDisallowShareActivity = " + ( TextUtils.isEmpty( disallowActivityName ) ? "" : disallowActivityName ) + " }");
    }

    private static final String CONFIG_TYPE = "share_restriction";
    private static final String CONFIG_NAME = CONFIG_TYPE;


    private void hookCallActivityOnCreate(){
        if( null != hookManager ){
            hookManager.addHook( new CallActivityOnCreateHook( this ) );
        }
    }

    private void hookNewActivity(){
        if( null != hookManager ){
            hookManager.addHook( new NewActivityHook( this ) );
        }
    }


    @Override
    public void registerHooks() {
        hookNewActivity();
        hookCallActivityOnCreate();
    }

    @Override
    public void onPolicyUpdated() {
        // Re-reads from the shareConfig object taken in the constructor. It is never fetched
        // again, so an update must change that object to take effect.
        synchronized( this ){
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("InstrumentBusinessProxy", "onConfigUpdated: " + shareConfig );

            if( shareConfig != null ){
                activityRedirectEnabled = shareConfig.isActivityRedirectEnabled();
                redirectActivityName = shareConfig.getRedirectActivityName();
                disallowActivityName = shareConfig.getDisAllowActivityName();
                noRedirectActivities.clear();
                noRedirectActivities.addAll( shareConfig.getNoRedirectActivities() );
                // If isInPlace() reports false, inject() is tried once. Its failure is only
                // logged, and the new values above are kept.
                if( null != hookManager && !hookManager.isInPlace() ){
                    com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error( "InstrumentBusinessProxy", "mInstrumentationStub need reinject", "maybe our hook of mInstrumentationStub is replaced by user's app" );
                    if( !hookManager.inject() ){
                        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.error( "InstrumentBusinessProxy", "mInstrumentationStub restoreHooker failed", "maybe our hook of mInstrumentationStub is replaced by user's app more than once" );
                    }
                }
            }else{
                com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug( "InstrumentBusinessProxy", "onConfigUpdated do nothing", "mConfig is null" );
            }
        }

    }

}
