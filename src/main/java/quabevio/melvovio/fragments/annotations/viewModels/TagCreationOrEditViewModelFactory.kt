/*
 * Creates a TagCreationOrEditViewModel for a given tag id, where -1 means creation, so a
 * ViewModelProvider can build it despite the constructor argument.
 */
package quabevio.melvovio.fragments.annotations.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TagCreationOrEditViewModelFactory(
    private val tagId: Long
) : ViewModelProvider.Factory{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This accepts the tag view model class or any of its supertypes.
        if(modelClass.isAssignableFrom(TagCreationOrEditViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TagCreationOrEditViewModel(tagId) as T
        }
        // Any other requested class fails here.
        throw IllegalArgumentException("Unknown View Model Class")
    }

}
