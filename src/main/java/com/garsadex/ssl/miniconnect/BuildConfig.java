package com.garsadex.ssl.miniconnect;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garsadex.ssl.miniconnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "V5.3.7";
  public static final String BUILD_TIMESTAMP = "1713790948.695";
  public static final String VCS_COMMIT_TIMESTAMP = "1713789631";
  public static final String BUILD_TIME = "2024/04/22 21:02:28";
  public static final String VCS_LOCAL_BRANCH = "miniconnect_diagnose_support_atrust_arm64";
  public static final String VCS_BRANCH_INFO = "## miniconnect_diagnose_support_atrust_arm64...origin/miniconnect_diagnose_support_atrust_arm64";
  public static final String VCS_WHOLE_HASH = "f1bde0efe975c35145cf7a1e4d2698e12c5dd17f";
  public static final String VCS_SHORT_HASH = "f1bde0ef";
  public static final String BUILD_SHORT_TIME = "0422";
}
