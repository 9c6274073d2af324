package com.garsadex.sdk.sandbox.business.Garsadex_f.Garsadex_j;

import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The package manager's lists in and out of their ParceledListSlice.
 */
public final class ParceledListSliceCompat {
    private ParceledListSliceCompat() {
    }

    /** @return the (mutable) list a ParceledListSlice or list holds; empty for null */
    @SuppressWarnings("unchecked")
    public static List<ResolveInfo> toList(Object result) {
        if (result instanceof ParceledListSlice) {
            return ((ParceledListSlice<ResolveInfo>) result).getList();
        }
        return result == null ? new ArrayList<ResolveInfo>() : (List<ResolveInfo>) result;
    }

    /** @return the list in a ParceledListSlice */
    public static Object toParceledListSlice(List<ResolveInfo> list) {
        return new ParceledListSlice<ResolveInfo>(list);
    }
}
