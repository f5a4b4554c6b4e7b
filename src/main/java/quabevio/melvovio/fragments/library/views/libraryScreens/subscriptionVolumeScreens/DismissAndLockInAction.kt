/*
 * Callback that runs the dismiss handler first, then the lock-in handler, once each per call.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

private class DismissAndLockInAction(
    private val onDismiss: () -> Unit,
    private val onLockInChosenVolumes: () -> Unit
): () -> Unit {

    override fun invoke() {
        onDismiss()
        onLockInChosenVolumes()
    }

}
