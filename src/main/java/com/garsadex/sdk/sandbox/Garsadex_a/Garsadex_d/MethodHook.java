package com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d;

import java.lang.reflect.Method;

/**
 * A method hook, registered with a stub (a HookTable) for the method that getMethodName() names;
 * "hook_all" stands for every method of the hooked object. While isEnabled() holds, a call runs
 * onCall(who, method, args) and then afterCall(who, method, args, result), whose value the
 * caller gets; otherwise the hook is passed over. who is the original object.
 */
public abstract class MethodHook {

    /** The hook that comes after this one for the same call; null: the original method. */
    MethodHook next;

    /** @return the name of the hooked method, or "hook_all" */
    public abstract String getMethodName();

    /** @return whether the hook is in force */
    public boolean isEnabled() {
        return true;
    }

    /**
     * The call itself. By default it goes on to the next hook, and at last to the original method.
     */
    public Object onCall(Object who, Method method, Object... args) {
        return callNext(who, method, args);
    }

    /** After the call: the value returned to the caller. */
    public Object afterCall(Object who, Method method, Object[] args, Object result) {
        return result;
    }

    final Object call(Object who, Method method, Object[] args) {
        if (!isEnabled()) {
            return callNext(who, method, args);
        }
        return afterCall(who, method, args, onCall(who, method, args));
    }

    private Object callNext(Object who, Method method, Object[] args) {
        MethodHook hook = next;
        return hook != null ? hook.call(who, method, args) : HookTable.callOrigin(who, method, args);
    }
}
