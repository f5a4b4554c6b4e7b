/*
 * Bundle keys that PreviewFragment reads its arguments from, exposed to Java as PreviewFragmentKt.
 */
@file:JvmName("PreviewFragmentKt")

package quabevio.melvovio.store.fragments

const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"
const val KEY_TITLE = "KEY_TITLE"
const val KEY_SAMPLE_URL = "KEY_SAMPLE_URL"
private const val NO_ID: Long = -1
