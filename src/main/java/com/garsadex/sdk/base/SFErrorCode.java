package com.garsadex.sdk.base;

/**
 * Error codes the SDK itself reports; a server's own codes are passed through as they come.
 */
public enum SFErrorCode {
    SF_ERROR_CODE_NONE(0),
    SF_ERROR_CONNECT_FAILED(2001),
    SF_ERROR_PARAM_INVALID(2002),
    SF_ERROR_AUTH_CANCELED(2003),
    SF_ERROR_ADDRESS_FORMAT(2007),
    SF_ERROR_SESSION_INVALID(2011),
    SF_ERROR_COLLECT_LOG_TASK_COMPLETE(4001),
    SF_ERROR_COLLECT_LOG_REUPLOAD_DISABLED(4002),
    SF_ERROR_COLLECT_LOG_TASK_NOT_EXIST(4003);

    private final long value;

    SFErrorCode(long value) {
        this.value = value;
    }

    public long value() {
        return value;
    }
}
