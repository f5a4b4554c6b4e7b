/*
 * Builds a SearchBookContentViewModel from the given search text, product id and window id. A
 * productId of -1 is replaced by the library's current document id, and stays -1 when there is no
 * current document. Any other class throws IllegalArgumentException.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import core.otBook.library.otLibrary

class SearchBookContentViewModelFactory(
    private val startingSearchText: String,
    private val productId: Long,
    private val launchedFromWindowId: Int,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, but the assignability check above guards it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create( modelClass: Class<T> ): T {
        if( modelClass.isAssignableFrom(SearchBookContentViewModel::class.java ) ) {
            return SearchBookContentViewModel(
                startingSearchText,
                if( productId == -1L )  otLibrary.getInstance().getCurrentDocument()?.GetObjectId() ?: -1L else productId,
                launchedFromWindowId
            ) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
