package com.garsadex.sdk.base;

/**
 * The random-code step of an auth: it carries the code image the user must read.
 */
public class SFRandCodeMessage extends SFBaseMessage {
    private final byte[] imageBytes;

    public SFRandCodeMessage(long errCode, String errStr, String serverInfo, byte[] imageBytes) {
        super(errCode, SFAuthType.AUTH_TYPE_RAND.intValue(), errStr, serverInfo);
        this.imageBytes = imageBytes;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }
}
