package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

/**
 * Empty default callback used by ManageAudioDownloads (action slot 3).
 * Lambda: () -> Unit.
 */
internal object ManageAudioDownloadsEmptyAction3 : () -> Unit {
    /**
     * Intentionally does nothing, so the third action can be left unset.
     */
    override fun invoke() {}
}
