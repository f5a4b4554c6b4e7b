/*
 * Keys an upsell entry by its otBookSetId, ignoring the index argument.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData

object UpsellIdSelector:
    Function2<Int, UpsellItemData, Any> by ({ _, upsellItem -> upsellItem.otBookSetId })
