package quabevio.melvovio.common.verseChooser.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.common.verseChooser.models.VerseChooserLevel

import unnamed.ReferenceItem

/** The VerseChooserPage factory class
 *
 * @property [rootNode] the node used as the root for this page
 * @property [navigationLevel] the navigation level this page is displaying
 * @property [productId] the product ID of the opened document */
class VerseChooserPageViewModelFactory(
    private val rootNode: ReferenceItem?,
    private val navigationLevel: VerseChooserLevel,
    private val productId: Long,
) : ViewModelProvider.Factory
{
    // The concrete view model is created only when the requested class is
    // VerseChooserPageViewModel or a supertype of it, for which isAssignableFrom is true. The
    // unchecked cast relies on that. Any other class fails fast with the exception below.
    override fun <T : ViewModel> create(modelClass: Class<T>): T
    {
        return when {
            // The default repo is always used here, because the factory passes only the root node,
            // level and product ID.
            modelClass.isAssignableFrom(VerseChooserPageViewModel::class.java) ->
                VerseChooserPageViewModel(rootNode, navigationLevel, productId) as T

            else -> throw IllegalArgumentException("Unknown ViewModel class for factory! ${VerseChooserPageViewModelFactory::class.simpleName}")
        }
    }
}
