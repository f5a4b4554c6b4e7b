/*
 * Sets the shared error flag to the negation of success. A successful result also triggers the
 * view model's closeLibraryCallback.
 */
package quabevio.melvovio.fragments.library.viewModels

import kotlin.jvm.internal.Ref

internal class StudyBibleCloseSecond (
    private val isError: Ref.BooleanRef,
    private val viewModel: LibraryViewModel
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        isError.element = !success;
        if (success) {
            viewModel.closeLibraryCallback.invoke();
        }
    }
}
