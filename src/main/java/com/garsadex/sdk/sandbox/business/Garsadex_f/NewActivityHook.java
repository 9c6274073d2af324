package com.garsadex.sdk.sandbox.business.Garsadex_f;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Info;
import com.garsadex.sdk.sandbox.ui.DisallowShareActivity;

import java.lang.reflect.Method;

/**
 * Rewrites newActivity(ClassLoader, String, Intent) before the real call. args[0] is the loader,
 * args[1] the class name and args[2] the intent.
 */
class NewActivityHook extends com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d.MethodHook {

    NewActivityHook( InstrumentBusinessProxy proxy ){
        this.proxy = proxy;
    }

    final InstrumentBusinessProxy proxy;

    @Override
    public String getMethodName() {
        return "newActivity";
    }

    @Override
    public boolean isEnabled() {
        // Always on, unlike the callActivityOnCreate hook.
        return true;
    }

    @Override
    public Object onCall(Object o, Method method, Object... args) {
        try {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug("InstrumentBusinessProxy", getMethodName() + " hooked" );
            ClassLoader cl = ( ClassLoader ) args[0];
            String className = ( String ) args[1];
            Intent intent = ( Intent ) args[2];
            // Each break fixes className. The URL check wins over the restriction check, and both
            // win over redirect. The code after the block runs on every path.
            resolve:
            do {
                //判断是否为共享的oauth2拉取地址
                if ( com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Helper.getInstance().isOAuth2Request( intent ) ) {
                    String url = com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Helper.getInstance().getUrl( intent );
                    if ( !TextUtils.isEmpty( url ) ) {
                        if ( com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Helper.getInstance().isRequestBlocked( url ) ) {
                            className = DisallowShareActivity.class.getName();
                            break;
                        }
                        OAuth2Info oAuth2Info = com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Helper.getInstance().parseOAuth2Info( url );
                        if ( oAuth2Info != null && oAuth2Info.enable ) {
                            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info( "InstrumentBusinessProxy", "is oauth2 h5,need modify intent" );
                            com.garsadex.sdk.sandbox.business.share.shortcututils.OAuth2Helper.getInstance().appendPackageId( intent, oAuth2Info );
                        }
                    }
                }

                if( null != proxy.shareConfig && proxy.shareConfig.isEnabled() && null != proxy.restrictionHandler && proxy.restrictionHandler.isSharedFromOtherApp( intent ) ){
                    String name = ShareSourceExtra.getSource( intent );
                    if( !proxy.restrictionHandler.canShareWith( name ) ){
                        className = DisallowShareActivity.class.getName();
                        break;
                    }
                }

                if( proxy.activityRedirectEnabled && proxy.redirectActivityName != null ){
                    // If className cannot be loaded, the exception reaches the caller. A
                    // noRedirect entry that fails to load is logged and skipped.
                    Class target = cl.loadClass( className );
                    for( String noRedirect : proxy.noRedirectActivities ){
                        try{
                            Class clazz = cl.loadClass( noRedirect );
                            // Subclasses of an excluded activity are excluded too.
                            if( clazz.isAssignableFrom( target ) ){
                                // excluded activity keeps its original class
                                break resolve;
                            }
                        }catch( Exception e){
                            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.debug( "InstrumentBusinessProxy", "newActivity method mNoRedirectActivities loadClass failed", e );
                        }
                    }

                    // Any activity not excluded goes to the redirect target, whatever it was.
                    className = proxy.redirectActivityName;
                }
            }while( false );
            ShareSourceExtra.removeSource(intent);
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info( "InstrumentBusinessProxy", "new activity " + args[1] + " to " + className );
            args[1] = com.garsadex.sdk.sandbox.common.Preconditions.checkNotNull( className, "Target class must not be null." );
            args[2] = intent;
            return super.onCall(o, method, args);
        } catch ( Throwable thrown ) {
            // Checked exceptions from loadClass or the real call reach the caller unwrapped.
            throw rethrow( thrown );
        }
    }

    // rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }
}
