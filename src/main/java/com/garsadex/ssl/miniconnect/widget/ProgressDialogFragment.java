/*
 * Shows a light-themed spinner ProgressDialog inside a DialogFragment. The message resource id and
 * cancelable flag travel in the fragment's arguments Bundle, which the nested Builder fills. They
 * are read back each time the dialog is created, so they survive fragment re-creation.
 */
package com.garsadex.ssl.miniconnect.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG_MESSAGE_ID = "message_id";
    private static final String TAG_CANCELABLE = "cancelable";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only if the fragment came from Builder.create or had setArguments
        // called; otherwise this is null.
        Bundle bundle = getArguments();
        ProgressDialog dialog = new ProgressDialog(getActivity(),
                ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With no message set, the id falls back to 0, which getString cannot resolve.
        int id = bundle.getInt(TAG_MESSAGE_ID);
        boolean cancelable = bundle.getBoolean(TAG_CANCELABLE, true);
        dialog.setMessage(getString(id));
        // This is the DialogFragment's own flag, which it applies to the dialog it shows; a
        // missing flag means cancelable.
        setCancelable(cancelable);
        return dialog;
    }


    public static class Builder {

        private Bundle mArgument;

        public Builder() {
            mArgument = new Bundle();
        }

        public Builder setMessage(@StringRes int id) {
            mArgument.putInt(TAG_MESSAGE_ID, id);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mArgument.putBoolean(TAG_CANCELABLE, cancelable);
            return this;
        }

        public ProgressDialogFragment create() {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            fragment.setArguments(mArgument);
            return fragment;
        }
    }

}
