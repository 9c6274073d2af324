package com.garsadex.sdk.sandbox.config;

/**
 * The file operation item: provider, media-scan and storage-volume redirection.
 */
public class Garsadex_c extends Garsadex_b {
    public Garsadex_c(String name) {
        super(name);
    }
}
