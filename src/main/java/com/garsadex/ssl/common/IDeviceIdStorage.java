package com.garsadex.ssl.common;

/**
 * A place that keeps device ids across runs.
 */
public interface IDeviceIdStorage {

    enum IdType {
        ANDROID_ID
    }

    /** The stored id, or null. */
    String getId(IdType type);

    void putId(IdType type, String id);
}
