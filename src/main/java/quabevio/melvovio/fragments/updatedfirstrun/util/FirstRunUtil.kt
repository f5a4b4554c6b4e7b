/*
 * Declares a top-level string constant whose value equals its own name.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

const val CAN_USE_MOBILE_DATA = "CAN_USE_MOBILE_DATA"
