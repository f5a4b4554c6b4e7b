/*
 * Pairs device storage figures with library storage, which may be null.
 */
package quabevio.melvovio.fragments.library.models

data class AllLibraryStorageData(
    val deviceStorage: DeviceStorage,
    val libraryStorage: LibraryStorage?
)
