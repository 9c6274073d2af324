package com.garsadex.sdk.Garsadex_d;

import android.content.DialogInterface;

class SdpRandCodeManager$ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final SdpRandCodeManager manager;

    SdpRandCodeManager$ErrorDialogClickListener(SdpRandCodeManager manager) {
        this.manager = manager;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
