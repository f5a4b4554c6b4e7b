/*
 * Holds a shared key string for the product package.
 */
package quabevio.melvovio.store.product

const val KEY_SUBSCRIPTION_PREVIEW = "KEY_SUBSCRIPTION_PREVIEW"
