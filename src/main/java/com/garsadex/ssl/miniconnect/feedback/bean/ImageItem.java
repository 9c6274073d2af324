package com.garsadex.ssl.miniconnect.feedback.bean;

/**
 * A photo picked for a feedback, by its local file path.
 */
public class ImageItem {
    public String mPath;

    public ImageItem(String path) {
        mPath = path;
    }
}
