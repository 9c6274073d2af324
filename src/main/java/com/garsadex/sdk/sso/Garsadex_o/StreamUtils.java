package com.garsadex.sdk.sso.Garsadex_o;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helper.
 */
public class StreamUtils {
    /**
     * Closes closeable, if any, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is given up either way
        }
    }
}
