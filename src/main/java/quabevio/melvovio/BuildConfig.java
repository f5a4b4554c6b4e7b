package quabevio.melvovio;

import java.util.Date;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nkjv.quabevio.melvovio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nkjv";
  public static final int VERSION_CODE = 900703;
  public static final String VERSION_NAME = "7.18.6.0.2462";

  public static final Date buildTime = new Date(1753218715414L);
  public static final String buildHash = "ff41716983";
  public static final String jenkinsNum = "2462";
  public static final boolean IS_GABB = false;
  public static final String DOWNLOAD_SERVICE_ACTION = "nkjv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION";
  public static final String INSTALL_BUNDLED_PRODUCTS = "nkjv.quabevio.melvovio.INSTALL_BUNDLED_PRODUCTS";
}
