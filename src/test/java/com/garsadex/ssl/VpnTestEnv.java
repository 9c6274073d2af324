package com.garsadex.ssl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.Intent;
import android.net.IVpnManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.l3vpn.service.VpnServiceManager;
import com.garsadex.ssl.miniconnect.Foreground;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.miniconnect.config.ServerConfig;
import com.garsadex.ssl.miniconnect.module.AppsAuthDataCacheManager;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.timeqry.TimeQryService;
import com.garsadex.ssl.service.utils.IGeneral;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests of the VPN jobs share: one gateway stand-in per JVM (named by miniconnect.server
 * from setUp to tearDown),
 * and the device's part: the VPN consent given once, the services the app starts or binds run,
 * the main looper turned while a test waits.
 */
public final class VpnTestEnv {
    public static final Gateway GATEWAY = startGateway();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private VpnTestEnv() {
    }

    private static Gateway startGateway() {
        try {
            return new Gateway(Gateway.loadData(null)).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's TUN: the VPN manager service hands each tunnel a file as its descriptor. */
    private static IVpnManager tunDevice() {
        return (IVpnManager) Proxy.newProxyInstance(VpnTestEnv.class.getClassLoader(), new Class<?>[] {IVpnManager.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
                        if (method.getName().equals("establishVpn")) {
                            File tun = File.createTempFile("tun", null);
                            tun.deleteOnExit();
                            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
                        }
                        return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
    }

    /** Per test: the consent is given, the TUN is there, and the time-query service answers its bind. */
    public static void setUp() {
        System.setProperty(ServerConfig.SERVER_PROPERTY, GATEWAY.url());
        // a new process: the network monitor of the last test's application is gone, the activity
        // tracker watches this application, and the auth-app cache (a singleton that keeps the
        // first application it saw) reads the current one
        ReflectionHelpers.setField(NetworkMonitor.getInstance(), "mReceiver", null);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(Foreground.class, "instance", null);
        Foreground.init(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(AppsAuthDataCacheManager.getInstance(), "mContext", new ContextWrapper(null) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return RuntimeEnvironment.getApplication().getSharedPreferences(name, mode);
            }
        });
        ShadowVpnService.setPrepareResult(null);
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class, tunDevice());
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(IGeneral.SERVICE_ACTION_TIMEQRY).setPackage(app.getPackageName());
        ServiceController<TimeQryService> timeQuery = Robolectric.buildService(TimeQryService.class, bind).create();
        services.put(TimeQryService.class.getName(), timeQuery);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, TimeQryService.class), timeQuery.get().onBind(bind));
    }

    /** Turns the main looper and runs started or stopped services until done says yes (false after ms). */
    public static boolean await(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** After each test: logged out, and the placeholder servers no longer named. */
    public static void tearDown() throws Exception {
        logout();
        await(300, new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        System.clearProperty(ServerConfig.SERVER_PROPERTY);
    }

    /** Logs the VPN out as the app does, and waits until the tunnel is down. */
    public static void logout() throws Exception {
        HybridAuthManager.getInstance().HybridLogout();
        await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return !VpnServiceManager.getInstance().checkServiceRunning();
            }
        });
    }

    /** Types the address, user and password into the login screen and taps login. */
    public static void login(Activity login, String address, String user, String password) {
        ((EditText) login.findViewById(R.id.svpn_ip_editView)).setText(address);
        ((EditText) login.findViewById(R.id.svpn_username_editView)).setText(user);
        ((EditText) login.findViewById(R.id.svpn_userPassword_editView)).setText(password);
        login.findViewById(R.id.svpn_login_button).performClick();
    }

    /** The next screen of class cls that the app starts (others are passed over), or null after 20 s. */
    public static Intent nextStarted(final Class<? extends Activity> cls) throws Exception {
        final Intent[] next = new Intent[1];
        await(20000, new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; next[0] == null
                        && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        next[0] = i;
                    }
                }
                return next[0] != null;
            }
        });
        return next[0];
    }
}
