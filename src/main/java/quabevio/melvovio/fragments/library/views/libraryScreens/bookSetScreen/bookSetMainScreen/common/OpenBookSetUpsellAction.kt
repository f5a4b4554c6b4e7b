/*
 * Click handler for an upsell volume in a book set. It first logs an analytics event and then
 * forwards the product id to the click callback. The event records the volume, the book set, and
 * whether the volume was still unseen.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

import core.otFoundation.analytics.AnalyticsParam

internal class OpenBookSetUpsellAction(
    private val resourceOrProduct: Any,
    private val bookSet: BookSet,
    private val upgradeTabUpsellsSeen: Set<Long>?,
    private val onProductClicked: (Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The item must be an ILibraryProduct, or the cast fails. The was_volume_badged flag is
        // false when the seen set is null, so the logged value matches the badge drawn in the row.
        AnalyticsDelegate.logEvent(
            "library",
            "open_bookset_upsell_volume",
            AnalyticsParam("product_id", (resourceOrProduct as ILibraryProduct).productId),
            AnalyticsParam("bookset_product_id", bookSet.productId),
            AnalyticsParam("was_volume_badged", upgradeTabUpsellsSeen?.contains(resourceOrProduct.productId)?.not() == true),
        )
        onProductClicked(resourceOrProduct.productId)
    }
}
