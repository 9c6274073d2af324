package com.garsadex.sdk.netruletoast;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own file provider (paths: xml/garsadex_file_provider_paths), declared apart from the
 * app's so the two don't clash.
 */
public class SFSdkFileProvider extends FileProvider {
    public static final String AUTHORITY_SUFFIX = ".garsadex.fileprovider";
}
