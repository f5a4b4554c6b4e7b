/*
 * Wraps a LibrarySplitViewModel as a function value that forwards each TimeRange to its
 * bookSetComponentChange.
 */
package quabevio.melvovio.fragments.library.viewModels

import unnamed.TimeRange

private class BookSetComponentChangeReference(private val viewModel: LibrarySplitViewModel) : ( TimeRange ) -> Unit {
    override fun invoke(components: TimeRange) = viewModel.bookSetComponentChange(components)
}
