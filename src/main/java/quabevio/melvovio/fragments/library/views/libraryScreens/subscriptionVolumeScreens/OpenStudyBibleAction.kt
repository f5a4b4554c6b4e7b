/*
 * Callback passed as onOpenStudyBible in SubscriptionVolumeItemView, which builds a new instance
 * on every composition. It forwards the study bible and view mode to the view model exactly as
 * given.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal class OpenStudyBibleAction(private val viewModel: LibraryViewModel) :
    Function2<StudyBible, OpenStudyBibleViewModeEnum, Unit> {
    // (item, viewMode) -> viewModel.onOpenStudyBible(item, viewMode)
    override operator fun invoke(item: StudyBible, viewMode: OpenStudyBibleViewModeEnum) {
        viewModel.onOpenStudyBible(item, viewMode)
    }
}
