/*
 * Forwards a study bible and a view mode to the view model's open handler. This class neither
 * inspects nor restricts the mode, so every value of OpenStudyBibleViewModeEnum reaches the view
 * model unchanged.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.models.OpenStudyBibleViewModeEnum
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

private class OpenStudyBibleFunction(
    private val viewModel: LibraryViewModel
) : (StudyBible, OpenStudyBibleViewModeEnum) -> Unit {
    override fun invoke(studyBible: StudyBible, viewMode: OpenStudyBibleViewModeEnum) {
        return viewModel.onOpenStudyBible(studyBible, viewMode)
    }
}
