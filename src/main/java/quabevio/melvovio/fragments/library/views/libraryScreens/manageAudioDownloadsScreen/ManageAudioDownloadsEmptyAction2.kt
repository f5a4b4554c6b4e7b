package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

/**
 * Empty default callback used by ManageAudioDownloads (action slot 2).
 * Lambda: () -> Unit.
 */
internal object ManageAudioDownloadsEmptyAction2 : () -> Unit {
    /**
     * Intentionally does nothing, so this action can be left unset.
     */
    override fun invoke() {}
}
