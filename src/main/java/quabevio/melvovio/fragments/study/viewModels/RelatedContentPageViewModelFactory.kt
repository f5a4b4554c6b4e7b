/*
 * Lets a ViewModel provider build RelatedContentPageViewModel with the three constructor values
 * held by this factory; a request for any other class throws.
 */
package quabevio.melvovio.fragments.study.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RelatedContentPageViewModelFactory(
    private val checkPassedQuery: Boolean,
    private val topic: String,
    private val relatedContentQueryWindowType: RelatedContentQueryWindowType) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts any supertype of RelatedContentPageViewModel, so the
        // unchecked cast to T still holds.
        if(modelClass.isAssignableFrom(RelatedContentPageViewModel::class.java)) {
            return RelatedContentPageViewModel(checkPassedQuery, topic,relatedContentQueryWindowType) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class for factory! ${RelatedContentPageViewModel::class.simpleName}")
    }
}
