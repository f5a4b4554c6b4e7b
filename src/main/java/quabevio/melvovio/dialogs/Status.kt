/*
 * Declares six named status constants that carry no data or behaviour.
 */
package quabevio.melvovio.dialogs

enum class Status {
    PendingManifestDownload,
    Success,
    NeedsRegisterInAppPurchases,
    PendingRegisterInAppPurchases,
    Failure,
    NeedsVolumeReselection
}
