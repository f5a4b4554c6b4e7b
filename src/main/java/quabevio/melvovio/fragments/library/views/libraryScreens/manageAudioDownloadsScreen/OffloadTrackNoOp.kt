/*
 * Shared do-nothing click action for rows whose track isn't downloaded.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

internal object OffloadTrackNoOp : Function0<Unit> {
    override fun invoke() {}
}
