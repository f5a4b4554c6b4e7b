/*
 * Groups the other, quabeVio and available storage slices under a display label.
 */
package quabevio.melvovio.fragments.library.models

data class DeviceStorage(
    val other: DeviceStorageItem,
    val quabeVio: DeviceStorageItem,
    val available: DeviceStorageItem,
    val deviceStorageLabel: String,
)
