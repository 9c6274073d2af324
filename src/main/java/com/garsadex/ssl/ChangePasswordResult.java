package com.garsadex.ssl;

/**
 * Outcome of a password change: whether it succeeded and the text that explains it.
 */
public class ChangePasswordResult {
    public boolean isSuccess;
    public String resultStr;

    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
