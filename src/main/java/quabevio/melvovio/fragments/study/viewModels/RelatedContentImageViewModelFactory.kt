/*
 * Supplies the window type to RelatedContentImageViewModel's constructor, which a no-argument
 * provider could not do.
 */
package quabevio.melvovio.fragments.study.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RelatedContentImageViewModelFactory(private val relatedContentQueryWindowType: RelatedContentQueryWindowType): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches supertypes, so a request for ViewModel itself gets this
        // view model too.
        if(modelClass.isAssignableFrom(RelatedContentImageViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RelatedContentImageViewModel(relatedContentQueryWindowType) as T
        }
        // Any other requested class is rejected, and the message names the supported class.
        throw IllegalArgumentException("Unknown ViewModel class for factory! ${RelatedContentImageViewModel::class.simpleName}")
    }
}
