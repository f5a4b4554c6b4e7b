package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

/**
 * Empty default action used by DownloadVariant.
 * Lambda: () -> Unit.
 */
internal object DownloadVariantEmptyAction : () -> Unit {
    /**
     * Intentionally does nothing, so a caller can leave the action unset.
     */
    override fun invoke() {}
}
