/*
 * Dismiss callback; the argument is an untyped Object, so callers must cast.
 */
package com.garsadex.customviews.pickerview.listener;

public interface OnDismissListener {
    public void onDismiss(Object o);
}
