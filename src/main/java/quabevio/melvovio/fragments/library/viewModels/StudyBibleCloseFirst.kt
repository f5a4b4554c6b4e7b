/*
 * Stores the inverse of success in the shared BooleanRef and invokes the view model's
 * closeLibraryCallback only when success is true.
 */
package quabevio.melvovio.fragments.library.viewModels

import kotlin.jvm.internal.Ref

internal class StudyBibleCloseFirst(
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
