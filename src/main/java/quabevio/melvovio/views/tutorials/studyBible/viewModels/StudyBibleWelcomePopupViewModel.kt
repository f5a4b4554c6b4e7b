/*
 * Builds a single popup state for one product when the view model is created and exposes it
 * read-only as a StateFlow. The state's callback marks that product's tutorial as shown through
 * the repo, off the main thread.
 */
package quabevio.melvovio.views.tutorials.studyBible.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quabevio.melvovio.views.tutorials.studyBible.repo.StudyBibleTutorialRepo
import quabevio.melvovio.views.tutorials.studyBible.stateModels.StudyBibleWelcomePopupStateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StudyBibleWelcomePopupViewModel(val productId: Long) : ViewModel()
{
    val repo = StudyBibleTutorialRepo()

    /**
     * This is the only value the flow holds, because nothing here sets it again. The study bible
     * is therefore looked up once, at construction.
     */
    private val _welcomeStateModel = MutableStateFlow(
        StudyBibleWelcomePopupStateModel(
            studyBible = repo.getStudyBible(productId),
            tutorialsShown = repo.getStudyBibleTutorialsShown(),
            onWelcomePopupShown = {
                viewModelScope.launch(Dispatchers.IO) {
                    repo.studyBibleTutorialShown(productId)
                }
            }
        )
    )
    val welcomeStateModel: StateFlow<StudyBibleWelcomePopupStateModel> = _welcomeStateModel.asStateFlow()
}
