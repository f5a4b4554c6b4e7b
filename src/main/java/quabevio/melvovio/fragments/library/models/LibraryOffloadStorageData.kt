/*
 * Bundles library resources, a Long-to-Long size map and the expired resources' total size.
 */
package quabevio.melvovio.fragments.library.models

import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem

data class LibraryOffloadStorageData(
    val resources: List<ILibraryItem>,
    val resourceSizeMap: Map<Long, Long>,
    val expiredResourcesSize: Long
)
