/*
 * Renders one library item in the split layout by choosing a composable from the item's runtime
 * type. Book sets drill in by product id, while resources and study bibles open through
 * onOpenLibraryItem with the fixed value 2. Each branch receives its description as a lambda
 * rather than a computed string.
 */
package quabevio.melvovio.fragments.library.views.libraryItemTemplates

import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.fragments.library.models.Resource2
import quabevio.melvovio.fragments.library.models.StudyBible
import quabevio.melvovio.fragments.library.models.interfaces.ILibraryItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.split.LibrarySplitBookSet
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.split.LibrarySplitResourceItem
import quabevio.melvovio.fragments.library.views.libraryItemTemplates.split.LibrarySplitStudyBible

/**
 * The callbacks are wrapped per item, so child templates invoke them without arguments.
 */
@Composable
fun SplitLibraryItemView(
    libraryItem: ILibraryItem,
    onOpenLibraryItem: (ILibraryItem, Int) -> Unit,
    onDrillIntoBookSetClicked: (Long) -> Unit,
    getLibraryItemDescription: (ILibraryItem) -> String?
) {
    // An item matching none of the three types renders nothing.
    when (libraryItem) {
        is BookSet -> LibrarySplitBookSet(
            libraryItem,
            { onDrillIntoBookSetClicked(libraryItem.productId) },
            { getLibraryItemDescription(libraryItem) }
        )
        is Resource2 -> LibrarySplitResourceItem(
            libraryItem,
            { onOpenLibraryItem(libraryItem, 2) },
            { getLibraryItemDescription(libraryItem) },
        )
        is StudyBible -> LibrarySplitStudyBible(
            libraryItem,
            { onOpenLibraryItem(libraryItem, 2) },
            { getLibraryItemDescription(libraryItem) }
        )
    }
}
