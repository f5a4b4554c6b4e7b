/*
 * Function object that forwards each TimeRange event to the view model's bookSetComponentChange.
 */
package quabevio.melvovio.fragments.library.viewModels

import unnamed.TimeRange

internal class BookSetComponentChangeListener(private val viewModel: LibraryViewModel) : (TimeRange) -> Unit {
    override fun invoke(event: TimeRange) {
        viewModel.bookSetComponentChange(event)
    }
}
