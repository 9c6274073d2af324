/*
 * Callback that receives a View to lay out custom content.
 */
package com.garsadex.customviews.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
