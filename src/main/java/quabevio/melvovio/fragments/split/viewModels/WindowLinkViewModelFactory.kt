/*
 * Builds WindowLinkViewModel for a ViewModelProvider and passes it the split tab it was given; any
 * other requested class throws IllegalArgumentException.
 */
package quabevio.melvovio.fragments.split.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import quabevio.melvovio.firstRun.viewModels.BibleChooserViewModel
import quabevio.melvovio.fragments.split.models.SplitWindowTabsEnum

/**
 * The tab is fixed for each factory, so every model it creates gets this same tab.
 */
class WindowLinkViewModelFactory(
    private val splitTab: SplitWindowTabsEnum
) : ViewModelProvider.Factory {
    override fun <T: ViewModel>create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        // Matches WindowLinkViewModel or any of its supertypes, so the cast to T below holds.
        return if (modelClass.isAssignableFrom(WindowLinkViewModel::class.java)) {
            WindowLinkViewModel(splitTab) as T
        } else {
            // this factory only creates WindowLinkViewModel
            throw IllegalArgumentException(
                "Unknown ViewModel class for factory! ${BibleChooserViewModel::class.simpleName}"
            )
        }
    }
}
