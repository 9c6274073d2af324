/*
 * Watches a watermarked root FrameLayout and, whenever a child is added or removed, keeps the
 * watermark in place. Once the watermark view is the only child left, the layout is emptied;
 * otherwise WaterMarkBusiness re-adds it on top.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
    final WaterMarkBusiness outer;
    final FrameLayout layout;

    HierarchyChangeListener(WaterMarkBusiness outer, FrameLayout layout) {
        this.outer = outer;
        this.layout = layout;
    }

    private void handleHierarchyChange(View parent, FrameLayout layout) {
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) parent;
        // only the watermark view is left in the layout
        if (vg.getChildCount() == 1 && (vg.getChildAt(0) instanceof WaterMarkView)) {
            layout.removeAllViewsInLayout();
            return;
        }
        // Reentrant calls caused by the watermark's own removeViewAt and addView return early
        // through the addingWatermark flag. For example, addView fires onChildViewAdded while the
        // flag is still true.
        outer.addWatermarkGuarded(layout);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        handleHierarchyChange(parent, layout);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        handleHierarchyChange(parent, layout);
    }
}
