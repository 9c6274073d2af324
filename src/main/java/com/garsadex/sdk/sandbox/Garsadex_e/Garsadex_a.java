package com.garsadex.sdk.sandbox.Garsadex_e;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The sandbox's own settings, given when it starts: the host app (shared with by default when
 * shareWithHost is set), whether file isolation is on and its white list.
 */
public final class Garsadex_a {
    private final boolean shareWithHost;
    private final String hostAppPackageName;
    private final boolean fileIsolateEnable;
    private final String fileIsolateWhiteList;

    private Garsadex_a(Garsadex_b builder) {
        shareWithHost = builder.shareWithHost;
        hostAppPackageName = builder.hostAppPackageName;
        fileIsolateEnable = builder.fileIsolateEnable;
        fileIsolateWhiteList = builder.fileIsolateWhiteList;
    }

    /** @return the packages shared with by default */
    public Set<String> Garsadex_b() {
        if (!shareWithHost || TextUtils.isEmpty(hostAppPackageName)) {
            return Collections.emptySet();
        }
        return new HashSet<String>(Collections.singleton(hostAppPackageName));
    }

    /** @return whether file isolation is on */
    public boolean Garsadex_a() {
        return fileIsolateEnable;
    }

    /** @return the file isolation white list */
    public String Garsadex_c() {
        return fileIsolateWhiteList;
    }

    @Override
    public String toString() {
        return "SFSandboxConfig{host=" + hostAppPackageName + ", shareWithHost=" + shareWithHost
                + ", fileIsolateEnable=" + fileIsolateEnable + ", fileIsolateWhiteList=" + fileIsolateWhiteList + "}";
    }

    public static final class Garsadex_b {
        private boolean shareWithHost;
        private String hostAppPackageName;
        private boolean fileIsolateEnable;
        private String fileIsolateWhiteList;

        public Garsadex_b Garsadex_b(boolean shareWithHost) {
            this.shareWithHost = shareWithHost;
            return this;
        }

        public Garsadex_b Garsadex_a(String hostAppPackageName) {
            this.hostAppPackageName = hostAppPackageName;
            return this;
        }

        public Garsadex_b Garsadex_a(boolean fileIsolateEnable) {
            this.fileIsolateEnable = fileIsolateEnable;
            return this;
        }

        public Garsadex_b Garsadex_b(String fileIsolateWhiteList) {
            this.fileIsolateWhiteList = fileIsolateWhiteList;
            return this;
        }

        public Garsadex_a Garsadex_a() {
            return new Garsadex_a(this);
        }
    }
}
