package com.garsadex.ssl;

import com.garsadex.ssl.common.ReasonCode;

/**
 * Why the session state changed: a reason code and a description, which may be empty.
 */
public class StatusChangedReason {
    public ReasonCode reasonCode;
    public String reasonDes;

    public ReasonCode getReasonCode() {
        return reasonCode;
    }
}
