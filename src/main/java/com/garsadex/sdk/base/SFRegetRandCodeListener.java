package com.garsadex.sdk.base;

public interface SFRegetRandCodeListener {
    /**
     * A new random-code image (message.getImageBytes()), or the error in message when success is
     * false.
     */
    void onRegetRandCode(boolean success, SFRandCodeMessage message);
}
