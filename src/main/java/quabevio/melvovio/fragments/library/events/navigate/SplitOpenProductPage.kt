/*
 * Holds one productId, the same shape as OpenProductPage but a distinct type.
 */
package quabevio.melvovio.fragments.library.events.navigate

data class SplitOpenProductPage (val productId: Long)
