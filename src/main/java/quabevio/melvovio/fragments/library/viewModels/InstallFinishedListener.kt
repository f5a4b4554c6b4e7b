/*
 * Forwards each installed item's id to the view model's installFinished.
 */
package quabevio.melvovio.fragments.library.viewModels

internal class InstallFinishedListener(
    private val viewModel: LibraryViewModel
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        viewModel.installFinished(id)
    }
}
