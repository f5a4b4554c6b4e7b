/*
 * Chains two opens by recording the inverse of success in the shared error flag. On success, it
 * opens the notes product in the view model's splitTextEngine and passes a
 * StudyBibleOpenedCallback. That callback holds the same flag, so the second open's result
 * overwrites the first.
 */
package quabevio.melvovio.fragments.library.viewModels

import quabevio.melvovio.fragments.library.models.StudyBible

import kotlin.jvm.internal.Ref

import unnamed.LibraryProduct

internal class StudyBibleProductOpenCallback(
    private val isError: Ref.BooleanRef,
    private val viewModel: LibraryViewModel,
    private val notes: LibraryProduct,
    private val studyBible: StudyBible
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        isError.element = !success;
        if (success) {
            viewModel.openProductInEngine(
                notes,
                viewModel.splitTextEngine,
                StudyBibleOpenedCallback(isError, viewModel, studyBible)
            )
        }
    }
}
