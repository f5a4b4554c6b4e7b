/*
 * Handles a click on a book-set upsell volume by logging an analytics event and then passing the
 * product id to onProductClicked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryProduct

import core.otFoundation.analytics.AnalyticsParam

class UpsellClickAction(
    private val resourceOrProduct: Any,
    private val bookSet: BookSet,
    private val upgradeTabUpsellsSeen: Set<Long>?,
    private val onProductClicked: (Long) -> Unit,
) : () -> Unit {
    /**
     * resourceOrProduct must be an ILibraryProduct; otherwise the cast throws ClassCastException
     * before anything is logged or reported.
     */
    override fun invoke() {
        // was_volume_badged is true only when the seen set is non-null and lacks the id. For
        // example, seen {5} with id 7 gives true, while id 5 or a null set gives false.
        AnalyticsDelegate.logEvent(
            "library",
            "open_bookset_upsell_volume",
            *arrayOf<AnalyticsParam>(
                AnalyticsParam("product_id", (resourceOrProduct as ILibraryProduct).productId),
                AnalyticsParam("bookset_product_id", bookSet.productId),
                AnalyticsParam(
                    "was_volume_badged",
                    (upgradeTabUpsellsSeen != null && !upgradeTabUpsellsSeen.contains((resourceOrProduct as ILibraryProduct).productId))
                )

            )
        )
        onProductClicked((resourceOrProduct as ILibraryProduct).productId)
    }
}
