/*
 * Top-level string key constants and a private delay value, exposed to Java as
 * PromotionFragmentKt.
 */
@file:JvmName("PromotionFragmentKt")

package quabevio.melvovio.store.fragments

const val KEY_GIVEAWAY_CODE = "KEY_GIVEAWAY_CODE"
const val ARG_PARAMS = "params"
private const val DISMISS_DELAY: Long = 2000
