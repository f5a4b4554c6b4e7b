/*
 * Builds CreateOrEditSearchRangeViewModel with a filter id, which the default provider cannot
 * supply.
 */
package quabevio.melvovio.fragments.search.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CreateOrEditSearchRangeViewModelFactory(private val filterId: Long) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(CreateOrEditSearchRangeViewModel::class.java))
            return CreateOrEditSearchRangeViewModel(filterId) as T
        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
