/*
 * Unprocessed offload input: library documents, a Long-to-Long resource size map, and the expired
 * resources' total size.
 */
package quabevio.melvovio.fragments.library.models

import unnamed.LibraryProduct

data class RawLibraryOffloadStorageData(
    val documents: List<LibraryProduct>,
    val resourceSizeMap: Map<Long, Long>,
    val expiredResourcesSize: Long
)
