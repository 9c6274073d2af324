package com.garsadex.ssl;

/**
 * Prompt data of the password-change steps: the server's password policy.
 */
public class ChangePswMessage extends BaseMessage {
    public String policyMsg;

    public String getPolicyMsg() {
        return policyMsg;
    }
}
