package com.garsadex.sdk.Garsadex_d;

import com.garsadex.sdk.utils.SFLogN;

class SdpRandCodeManager$RandCodeUpdateTask implements Runnable {
    final SdpRandCodeManager manager;

    SdpRandCodeManager$RandCodeUpdateTask(SdpRandCodeManager manager) {
        this.manager = manager;
    }

    @Override // java.lang.Runnable
    public void run() {
        SFLogN.info("SdpRandCodeManager", "handlerAuthFailed randcode updateUI");
        this.manager.dialog.Garsadex_a(false, true);
        this.manager.dialog.Garsadex_e();
    }
}
