package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

/**
 * Empty default callback used by ManageAudioDownloads (action slot 1).
 * Lambda: () -> Unit.
 */
internal object ManageAudioDownloadsEmptyAction1 : () -> Unit {
    /**
     * Intentionally does nothing, so the action can be left unset.
     */
    override fun invoke() {}
}
