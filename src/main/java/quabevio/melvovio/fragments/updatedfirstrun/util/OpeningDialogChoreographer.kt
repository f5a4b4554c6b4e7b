package quabevio.melvovio.fragments.updatedfirstrun.util

/**
 * Coordinates which of the opening dialogs may be shown at the same time.
 */
object OpeningDialogChoreographer {

	/**
	 * Whether or not the data download dialog is currently showing.
	 */
	var dataDownloadUp = false

	/**
	 * Whether or not the appirater dialog is currently showing.
	 */
	var appiraterUp = false

	/**
	 * Whether or not the furthest location dialog is currently showing.
	 */
	var furthestLocationUp = false

	/**
	 * Whether or not the expired subscription dialog is currently showing.
	 */
	var expiredSubscriptionUp = false

	/**
	 * Checks whether or not we can show the given dialog again.
	 * @param dialogType The type of dialog to prepare to show.
	 * @return Whether or not we can prepare to show the dialog.
	 */
	fun requestToShow(dialogType: DialogType): Boolean {
		// Each dialog may show only when none of the others, including the data download dialog,
		// is up.
		return when(dialogType) {
			DialogType.Appirater -> {
				// Ignores its own flag, so this alone does not stop a second Appirater dialog.
				!dataDownloadUp && !furthestLocationUp && !expiredSubscriptionUp
			}
			DialogType.FurthestLocation -> {
				!dataDownloadUp && !appiraterUp && !expiredSubscriptionUp
			}
			DialogType.ExpiredSubscription -> {
				!dataDownloadUp && !appiraterUp && !furthestLocationUp
			}
		}
	}


}
