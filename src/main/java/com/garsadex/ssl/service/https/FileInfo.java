package com.garsadex.ssl.service.https;

import java.io.File;

/**
 * A file sent by a POST as a multipart part, with the part's field name (the file boundary,
 * "file" unless set) and optional extra fields as "k=v&k=v".
 */
public class FileInfo {
    final File file;
    final String params;
    String fileBoundary = "file";

    public FileInfo(File file) {
        this(file, null);
    }

    public FileInfo(File file, String params) {
        this.file = file;
        this.params = params;
    }

    public void setFileBoundary(String fileBoundary) {
        this.fileBoundary = fileBoundary;
    }
}
