package com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d;

import android.net.Uri;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A redirected provider (media, downloads): its calls go to the sandbox's provider when there is
 * one, their content URIs moved from the system authority to the sandbox's.
 */
public class RedirectProviderHandler implements InvocationHandler {
    /** The system providers' URI prefixes ... */
    public static final String[] Garsadex_a_3 = {"content://media/", "content://downloads/"};
    /** ... and the sandbox providers' that stand for them, by index. */
    public static final String[] Garsadex_b_3 = {"content://com.garsadex.emm.providers.media/", "content://garsadex_downloads/"};

    private final String name;
    private final Object origin;
    private final Object redirect;

    public RedirectProviderHandler(String name, Object origin, Object redirect) {
        this.name = name;
        this.origin = origin;
        this.redirect = redirect;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object target = origin;
        if (redirect != null) {
            target = redirect;
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Uri) {
                    args[i] = redirectUri((Uri) args[i]);
                }
            }
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Uri redirectUri(Uri uri) {
        String s = uri.toString();
        for (int i = 0; i < Garsadex_a_3.length; i++) {
            if (s.startsWith(Garsadex_a_3[i])) {
                return Uri.parse(Garsadex_b_3[i] + s.substring(Garsadex_a_3[i].length()));
            }
        }
        return uri;
    }

    @Override
    public String toString() {
        return "ProviderRedirect{" + name + "}";
    }
}
