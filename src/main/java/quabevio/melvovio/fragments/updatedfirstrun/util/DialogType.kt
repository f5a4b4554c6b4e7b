package quabevio.melvovio.fragments.updatedfirstrun.util

/**
 * The types of dialogs that we have to wait on.
 */
enum class DialogType {
    /**
     * Each value maps to one branch in OpeningDialogChoreographer.requestToShow.
     */
    Appirater,
    FurthestLocation,
    ExpiredSubscription
}
