package com.garsadex.ssl.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Device ids in a file on shared storage, so they outlive a reinstall and are the same for every
 * app of the SDK (from Android O on, each app sees its own ANDROID_ID).
 */
public class SharedDeviceIdStorage implements IDeviceIdStorage {
    private static final String DIR_NAME = ".garsadex";
    private static final String FILE_NAME = "device_id";
    private final File mFile;

    private SharedDeviceIdStorage(File file) {
        mFile = file;
    }

    /**
     * Null when shared storage can't be written.
     */
    public static SharedDeviceIdStorage create(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new SharedDeviceIdStorage(new File(dir, FILE_NAME));
    }

    @Override
    public synchronized String getId(IdType type) {
        return load().getProperty(type.name());
    }

    @Override
    public synchronized void putId(IdType type, String id) {
        Properties props = load();
        props.setProperty(type.name(), id);
        try {
            OutputStream out = new FileOutputStream(mFile);
            try {
                props.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException ignored) {
            // shared storage is a second copy only
        }
    }

    private Properties load() {
        Properties props = new Properties();
        if (mFile.isFile()) {
            try {
                InputStream in = new FileInputStream(mFile);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException ignored) {
                // an unreadable file holds no ids
            }
        }
        return props;
    }
}
