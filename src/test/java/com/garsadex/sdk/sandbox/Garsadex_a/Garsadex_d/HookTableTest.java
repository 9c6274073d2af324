package com.garsadex.sdk.sandbox.Garsadex_a.Garsadex_d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HookTableTest {
    private final List<String> seen = new ArrayList<String>();

    @Test
    public void callRunsTheMethodsHooksThenHookAllThenTheOriginal() throws Exception {
        HookTable table = new HookTable();
        table.addHook(hook("hook_all", true));
        table.addHook(hook("size", false));
        table.addHook(new MethodHook() {
            public String getMethodName() {
                return "size";
            }

            public Object onCall(Object who, Method method, Object... args) {
                seen.add("size");
                return super.onCall(who, method, args);
            }

            public Object afterCall(Object who, Method method, Object[] args, Object result) {
                return (Integer) result + 10;
            }
        });
        List<Integer> origin = Arrays.asList(1, 2, 3);

        assertEquals(13, table.dispatch(origin, List.class.getMethod("size"), null));
        assertEquals("[size, hook_all]", seen.toString());
        seen.clear();
        assertEquals(true, table.dispatch(origin, List.class.getMethod("contains", Object.class), new Object[]{2}));
        assertEquals("[hook_all]", seen.toString());
        try {
            table.dispatch(origin, List.class.getMethod("get", int.class), new Object[]{9});
            fail("the original's exception reaches the caller");
        } catch (IndexOutOfBoundsException expected) {
            // unwrapped
        }
    }

    private MethodHook hook(final String name, final boolean on) {
        return new MethodHook() {
            public String getMethodName() {
                return name;
            }

            public boolean isEnabled() {
                return on;
            }

            public Object onCall(Object who, Method method, Object... args) {
                seen.add(name);
                return super.onCall(who, method, args);
            }
        };
    }
}
