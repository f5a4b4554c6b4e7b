/*
 * Names each screen a purchase can start from, paired with a lowercase snake-case label in
 * analyticsName.
 */
package quabevio.melvovio.iap.data

enum class AnalyticSourcePageEnum(val analyticsName: String) {
  UNKNOWN("unknown"),
  FEATURES("features"),
  RECOMMENDED("recommended"),
  NATIVE_HOME("native_home"),
  PRODUCT_DETAIL("product_detail"),
  PRODUCT_LIST("product_list"),
  WISHLIST("wishlist"),
  FIRST_RUN("first_run")
}
