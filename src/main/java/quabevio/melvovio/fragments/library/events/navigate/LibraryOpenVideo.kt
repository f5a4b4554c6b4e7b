/*
 * Bundles videoProductId, trackId and url into one immutable value with data-class equality.
 */
package quabevio.melvovio.fragments.library.events.navigate

data class LibraryOpenVideo (val videoProductId: Long,
                             val trackId: Long,
                             val url: String)
