package com.garsadex.sdk.Garsadex_d;

import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.utils.SFLogN;

class SdpRandCodeManager$ShowRandDialogTask$RandDialogListener implements com.garsadex.sdk.Garsadex_d.Garsadex_b.Garsadex_a.Garsadex_e {
    final SdpRandCodeManager$ShowRandDialogTask task;

    SdpRandCodeManager$ShowRandDialogTask$RandDialogListener(SdpRandCodeManager$ShowRandDialogTask task) {
        this.task = task;
    }

    @Override // com.garsadex.sdk.Garsadex_d.Garsadex_b.Garsadex_a.Garsadex_e
    public void Garsadex_a(String randCode, SFAuthType authType) {
        SdpRandCodeManager.accessDoRandSecondaryAuth(this.task.manager, randCode, authType);
    }

    @Override // com.garsadex.sdk.Garsadex_d.Garsadex_b.Garsadex_a.Garsadex_e
    public void Garsadex_a(int errCode, String errMsg) {
        SFLogN.info("SdpRandCodeManager", "OnRandDialogListener click onBack code:" + errCode);
        SFBaseMessage failMessage = new SFBaseMessage(errCode, SFAuthType.AUTH_TYPE_RAND.intValue(), errMsg, this.task.message.mServerInfo);
        if (this.task.manager.authResultListener == null) {
            SFLogN.error2("SdpRandCodeManager", "OnRandDialogListener onBack failed", "mAuthResultListener is null");
        } else {
            this.task.manager.authResultListener.onAuthFailed(failMessage);
        }
    }
}
