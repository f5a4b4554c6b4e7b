/*
 * Lets the lifecycle library build a HighlighterCreationOrEditViewModel with a highlighter id,
 * which default construction without arguments cannot supply.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class HighlighterCreationOrEditViewModelFactory(private val highlighterId: Long) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    {
        // isAssignableFrom also accepts a request for a supertype, such as ViewModel itself.
        if (modelClass.isAssignableFrom(HighlighterCreationOrEditViewModel::class.java))
        {
            @Suppress("UNCHECKED_CAST")
            return HighlighterCreationOrEditViewModel(highlighterId) as T
        }
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
