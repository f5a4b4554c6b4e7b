/*
 * Sealed marker type; Description and Example are its two subtypes.
 */
package quabevio.melvovio.fragments.search.data

sealed interface CommandItem
