/*
 * Wraps a single Long productId in an immutable, value-compared data class.
 */
package quabevio.melvovio.fragments.library.events.navigate

data class OpenProductPage (
    val productId: Long
)
