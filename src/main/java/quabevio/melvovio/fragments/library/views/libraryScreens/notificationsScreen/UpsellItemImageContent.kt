package quabevio.melvovio.fragments.library.views.libraryScreens.notificationsScreen

import androidx.compose.runtime.Composable

import quabevio.melvovio.fragments.library.libraryRepo.UpsellItemData
import quabevio.melvovio.fragments.library.models.LibraryImageEnum
import quabevio.melvovio.fragments.library.views.common.LibraryImageFromOtDocument

import core.otBook.library.otLibrary

/**
 * Returns a composable that looks up the document for the item's otBookSetId in the library
 * instance on each composition. If a document is found, it draws that document's list-item image.
 * If none is found, nothing is drawn.
 */
internal fun upsellItemContent(
    upsellItem: UpsellItemData
): @Composable () -> Unit =
    {
        otLibrary.getInstance().getDocument(upsellItem.otBookSetId)?.also { thisDocument ->
            LibraryImageFromOtDocument(
                doc = thisDocument,
                type = LibraryImageEnum.LIST_ITEM,
                false,
                false
            )
        }
    }
