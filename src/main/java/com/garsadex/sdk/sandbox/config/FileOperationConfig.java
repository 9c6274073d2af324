package com.garsadex.sdk.sandbox.config;

/**
 * The file operation item: provider, media-scan and storage-volume redirection.
 */
public class FileOperationConfig extends BaseConfig {
    public FileOperationConfig(String name) {
        super(name);
    }
}
