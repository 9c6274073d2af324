/*
 * Builder that sets an alert dialog's title and custom content view in one call, before the dialog
 * is built and shown.
 */
package com.garsadex.ssl.miniconnect.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class GarsadexAuthDialog extends AlertDialog.Builder{
    public GarsadexAuthDialog(Context context) {
        super(context);
    }

    public void createDialog(CharSequence title, View customView){
        setTitle(title);
        setView(customView);

    }
}
