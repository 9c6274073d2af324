package com.garsadex.sdk.sandbox.business.Garsadex_c.Garsadex_d;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The external storage documents provider of an app whose files are isolated: its documents are
 * not listed (queries give no cursor); other calls go to the provider.
 */
public class DocumentsProviderHandler implements InvocationHandler {
    private final String name;
    private final Object provider;

    public DocumentsProviderHandler(String name, Object provider) {
        this.name = name;
        this.provider = provider;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("query".equals(method.getName())) {
            com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("ContentProviderProxy", "isolated, no query of " + name);
            return null;
        }
        try {
            return method.invoke(provider, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
