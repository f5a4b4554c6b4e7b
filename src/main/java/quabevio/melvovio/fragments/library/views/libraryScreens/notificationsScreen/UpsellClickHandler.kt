/*
 * Handles a tap on an upsell notification. It logs two analytics events, reports the book set to
 * the library view model as clicked, and then opens the book set screen on its Upgrades tab. The
 * handler is a function object built by delegating to a lambda that captures the constructor's
 * view model, nav controller and upsell item. The badge state sent to analytics is derived from
 * the upsell and seen-upsell values of the argument passed at call time.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.navigation.NavHostController

import quabevio.melvovio.consent.flurry.AnalyticsDelegate
import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel
import quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.navigation.BookSetMainScreenRoutes
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes

import core.otFoundation.analytics.AnalyticsParam

import java.util.OptionalInt

/**
 * The seen sets come from the invoked argument, while the book set id used for analytics and
 * navigation comes from the constructor's upsellItem.
 */
class UpsellClickHandler(
    private val upsellItem: UpsellItemData,
    private val libraryViewModel: LibraryViewModel,
    private val libraryNavController: NavHostController
) : (UpsellItemData) -> Unit by ({ upsellItemData: UpsellItemData ->
    val allUpsells = upsellItemData.allUpsells.value
    /**
     * Each .value is a snapshot taken once per click, so later changes do not affect the values
     * logged for this click.
     */
    val upgradeTabUpsellsSeen = upsellItemData.upgradeTabUpsellsSeen.value
    val notificationItemBadgeUpsellsSeen = upsellItemData.notificationItemBadgeUpsellsSeen.value

    /**
     * was_bookset_cell_badged is true when some upsell in allUpsells is not in
     * upgradeTabUpsellsSeen. For example, all {a, b} minus seen {a} leaves {b}, so it is true; if
     * every upsell has been seen, it is false.
     */
    AnalyticsDelegate.logEvent(
        eventContext = "library",
        eventName = "open_bookset_view",
        *arrayOf(
            AnalyticsParam("product_id", upsellItem.otBookSetId),
            AnalyticsParam("source_view", "library_notifications"),
            AnalyticsParam("was_bookset_cell_badged", allUpsells.minus(upgradeTabUpsellsSeen).isNotEmpty()),
        )
    )

    /**
     * manual_selection is always false because this path selects the Upgrades tab automatically.
     */
    AnalyticsDelegate.logEvent(
        eventContext = "library",
        eventName = "viewed_bookset_upgrades",
        *arrayOf(
            AnalyticsParam(
                "bookset_product_id",
                upsellItem.otBookSetId
            ),
            AnalyticsParam("manual_selection", false),
        )
    )

    // result is computed but not used
    allUpsells.minus(notificationItemBadgeUpsellsSeen).isEmpty()

    /**
     * This runs before navigate, so the view model is told about the click while this screen is
     * still current.
     */
    libraryViewModel.onUpsellNotificationItemClickedOrDeleted(upsellItem.otBookSetId)
    /**
     * The Upgrades tab index, wrapped in OptionalInt, makes the book set screen open on that tab.
     */
    libraryNavController.navigate(
        LibraryScreenRoutes.BookSetScreen.withArgs(
            upsellItem.otBookSetId,
            OptionalInt.of(BookSetMainScreenRoutes.UpgradesScreen.tabIndex)
        )
    )
})
