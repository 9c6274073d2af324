package com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hooks of one hooked object by method name. A call runs the hooks of its method in the order
 * they were added, then the "hook_all" hooks, then the original method.
 */
public class HookTable {
    static final String HOOK_ALL = "hook_all";

    private final Map<String, List<MethodHook>> hooks = new HashMap<String, List<MethodHook>>();

    /** Registers a hook. */
    public synchronized void addHook(MethodHook hook) {
        String name = hook.getMethodName();
        List<MethodHook> list = hooks.get(name);
        if (list == null) {
            list = new ArrayList<MethodHook>();
            hooks.put(name, list);
        }
        list.add(hook);
        MethodHook all = first(HOOK_ALL);
        for (Map.Entry<String, List<MethodHook>> entry : hooks.entrySet()) {
            List<MethodHook> chain = entry.getValue();
            for (int i = 0; i < chain.size(); i++) {
                chain.get(i).next = i + 1 < chain.size() ? chain.get(i + 1)
                        : (HOOK_ALL.equals(entry.getKey()) ? null : all);
            }
        }
    }

    /** Runs a call to origin through the hooks. */
    public Object dispatch(Object origin, Method method, Object[] args) {
        MethodHook head;
        synchronized (this) {
            head = first(method.getName());
            if (head == null) {
                head = first(HOOK_ALL);
            }
        }
        return head != null ? head.call(origin, method, args) : callOrigin(origin, method, args);
    }

    private MethodHook first(String name) {
        List<MethodHook> list = hooks.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    static Object callOrigin(Object origin, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            return method.invoke(origin, args);
        } catch (InvocationTargetException e) {
            throw HookTable.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rethrows any throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
