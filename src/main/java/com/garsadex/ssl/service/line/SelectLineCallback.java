package com.garsadex.ssl.service.line;

/**
 * How a line selection ended. errorCode: -1 empty address, -2 gateway unreachable, -3 no line
 * answered, -4 malformed address, -5 out of memory, -6 host name not resolved.
 */
public interface SelectLineCallback {
    void onSelectLineSuccess(LineResult result, boolean needDNS);

    void onSelectLineFailed(int errorCode);
}
