package com.garsadex.sdk.sandbox.Garsadex_e;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The sandbox's own settings, given when it starts: the host app (shared with by default when
 * shareWithHost is set), whether file isolation is on and its white list.
 */
public final class SandboxConfig {
    private final boolean shareWithHost;
    private final String hostAppPackageName;
    private final boolean fileIsolateEnable;
    private final String fileIsolateWhiteList;

    private SandboxConfig(Builder builder) {
        shareWithHost = builder.shareWithHost;
        hostAppPackageName = builder.hostAppPackageName;
        fileIsolateEnable = builder.fileIsolateEnable;
        fileIsolateWhiteList = builder.fileIsolateWhiteList;
    }

    /** @return the packages shared with by default */
    public Set<String> getDefaultShareWhiteList() {
        if (!shareWithHost || TextUtils.isEmpty(hostAppPackageName)) {
            return Collections.emptySet();
        }
        return new HashSet<String>(Collections.singleton(hostAppPackageName));
    }

    /** @return whether file isolation is on */
    public boolean isFileIsolateEnable() {
        return fileIsolateEnable;
    }

    /** @return the file isolation white list */
    public String getFileIsolateWhiteList() {
        return fileIsolateWhiteList;
    }

    @Override
    public String toString() {
        return "SFSandboxConfig{host=" + hostAppPackageName + ", shareWithHost=" + shareWithHost
                + ", fileIsolateEnable=" + fileIsolateEnable + ", fileIsolateWhiteList=" + fileIsolateWhiteList + "}";
    }

    public static final class Builder {
        private boolean shareWithHost;
        private String hostAppPackageName;
        private boolean fileIsolateEnable;
        private String fileIsolateWhiteList;

        public Builder setShareWithHost(boolean shareWithHost) {
            this.shareWithHost = shareWithHost;
            return this;
        }

        public Builder setHostAppPackageName(String hostAppPackageName) {
            this.hostAppPackageName = hostAppPackageName;
            return this;
        }

        public Builder setFileIsolateEnable(boolean fileIsolateEnable) {
            this.fileIsolateEnable = fileIsolateEnable;
            return this;
        }

        public Builder setFileIsolateWhiteList(String fileIsolateWhiteList) {
            this.fileIsolateWhiteList = fileIsolateWhiteList;
            return this;
        }

        public SandboxConfig build() {
            return new SandboxConfig(this);
        }
    }
}
