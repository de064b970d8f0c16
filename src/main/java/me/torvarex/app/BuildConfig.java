package me.torvarex.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "me.torvarex.app";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 202000;

  public static final String VERSION_NAME = "2.2.0";

  public static final String env = "Release";

  public static final String GIT_COMMIT_SHORT_HASH = "ccab6d3";

  public static final String GIT_COMMIT_MESSAGE = "fix:个人中心领航员价格取值，ai帮写Url修改";

  public static final String GIT_COMMIT_AUTHOR = "devuser";

  public static final String GIT_COMMIT_DATE = "2026-01-19 17:47:54 +0800";

  public static final String GIT_BRANCH_NAME = "feat/v2.2-ai-chat";

  public static final String BUILD_TIME = "2026-01-19 17:48:50";
}
