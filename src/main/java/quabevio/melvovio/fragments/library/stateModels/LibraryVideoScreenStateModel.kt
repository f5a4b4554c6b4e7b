/*
 * Immutable state for a product's video screen, holding the product and its collections, tracks,
 * layout flags, and two callbacks: one to play a track and one that takes an Int and a Boolean.
 */
package quabevio.melvovio.fragments.library.stateModels

import quabevio.melvovio.fragments.library.models.LibraryViewModeEnum
import unnamed.CollectionEntry
import unnamed.LibraryProduct
import unnamed.VideoTrackRecord

/**
 * Nothing here checks that initialCollapsedState matches trackCollections in length, or that
 * hasCollections agrees with that list being non-empty.
 */
data class LibraryVideoScreenStateModel(
    val productId: Long,
    val vidDoc: LibraryProduct?,
    val trackCollections: List<CollectionEntry>,
    val initialCollapsedState: List<Boolean>,
    val tracks: List<VideoTrackRecord>,
    val hasCollections: Boolean,
    val isGrid: Boolean,
    val libraryViewModeEnum: LibraryViewModeEnum,
    val onPlayVideo: (VideoTrackRecord) -> Unit,
    val onCollapsedStateChange: (Int, Boolean) -> Unit
)
