/*
 * Completion step for opening a study bible's notes: it records the inverse of success in the
 * shared error flag. On success, it launches the tutorial task in the view model's scope, then
 * closes the library.
 */
package quabevio.melvovio.fragments.library.viewModels

import androidx.lifecycle.viewModelScope

import quabevio.melvovio.fragments.library.models.StudyBible

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

internal class StudyBibleOpenedCallback(
    private val isError: Ref.BooleanRef,
    private val viewModel: LibraryViewModel,
    private val studyBible: StudyBible
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        isError.element = !success;
        if (success) {
            viewModel.viewModelScope.launch {
                StudyBibleTutorialTask(studyBible).run()
            }

            // launch returns at once, so closing does not wait for the tutorial check.
            viewModel.closeLibraryCallback.invoke();
        }
    }
}
