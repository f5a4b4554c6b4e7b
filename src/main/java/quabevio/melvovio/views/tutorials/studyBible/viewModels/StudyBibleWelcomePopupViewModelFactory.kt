/*
 * Lets a ViewModelProvider build the welcome popup view model with a product ID, which default
 * no-argument creation cannot supply.
 */
package quabevio.melvovio.views.tutorials.studyBible.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import unnamed.StringFormatHelper

class StudyBibleWelcomePopupViewModelFactory(private val productId: Long) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also passes for any supertype of this view model, such as ViewModel itself.
        // Any other class throws, and the message names this factory's view model.
        if (modelClass.isAssignableFrom(StudyBibleWelcomePopupViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return StudyBibleWelcomePopupViewModel(productId) as T
        } else {
            throw IllegalArgumentException(StringFormatHelper.concat("Unknown ViewModel class for factory! ", StudyBibleWelcomePopupViewModel::class.simpleName))
        }
    }
}
