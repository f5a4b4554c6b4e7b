package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

/**
 * ManageAudioDownloadsScreen action — invokes onBackPressed, ignoring its result.
 * Lambda: () -> Unit.
 */
class ManageAudioDownloadsBackPressedAction(
    private val onBackPressed: () -> Boolean
) : () -> Unit {
    override fun invoke() {
        // The Boolean result is dropped, so callers cannot tell whether the back press was
        // handled.
        onBackPressed()
    }
}
