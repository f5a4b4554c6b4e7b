/*
 * Reports the constructor's upsell book set id to the view model as clicked or deleted, ignoring
 * the UpsellItemData passed when invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel

class UpsellSeenHandler(
    private val libraryViewModel: LibraryViewModel,
    private val upsellItem: UpsellItemData
) : (UpsellItemData) -> Unit by ({
    libraryViewModel.onUpsellNotificationItemClickedOrDeleted(upsellItem.otBookSetId)
})
