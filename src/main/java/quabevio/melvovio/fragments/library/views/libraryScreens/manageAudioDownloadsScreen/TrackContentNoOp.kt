/*
 * Singleton no-argument callback that does nothing; one instance serves every caller.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

private object TrackContentNoOp : Function0<Unit> {
    override fun invoke() {}
}
