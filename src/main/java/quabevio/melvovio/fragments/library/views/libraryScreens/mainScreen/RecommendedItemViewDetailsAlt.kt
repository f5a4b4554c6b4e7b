/*
 * Does the same as RecommendedItemViewDetails: it passes the product id to the view model's
 * view-details handler for recommended items.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.mainScreen

import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

internal class RecommendedItemViewDetailsAlt(val libraryViewModel: LibraryViewModel): (Long) -> Unit {
    override fun invoke(id: Long) {
        libraryViewModel.onViewDetailsForRecommendedItem(productId = id)
    }

}
