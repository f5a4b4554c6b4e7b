/*
 * Renders the upgrade popup body as a lazy list with three fixed header rows and then one
 * expandable row per book set to upgrade, with dividers between rows. The class holds the sets to
 * show, a mutable selection set and a single-selection flag, both shared with the caller. It hands
 * these to BookSetToggleClick for each row, so that toggle changes state the caller also reads.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.models.BookSet
import quabevio.melvovio.themes.QuabeVioTheme

internal class BookSetsUpgradePopupContent(
    private val bookSetsToUpgrade: List<BookSet>,
    private val selectedBookSets: MutableSet<BookSet>,
    private val isOneCommentarySelected: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(it: PaddingValues) {
        LazyColumn(
            modifier = Modifier
                .padding(bottom = it.calculateBottomPadding()),
        ) {
            item { ComposableSingletonsBookSetsUpgradePopupKt.whatsNewRow(this) }
            item { ComposableSingletonsBookSetsUpgradePopupKt.whatToDoRow(this) }
            item { ComposableSingletonsBookSetsUpgradePopupKt.commentariesToUpdateText(this) }
            itemsIndexed(bookSetsToUpgrade) { index, item ->
                val isExpanded = remember { mutableStateOf(true) }
                CommentariesToUpdate(
                    item.title,
                    stringResource(R.string.library_number_of_volumes).format(item.totalVolumesOwnedCount.value.toString()),
                    { BookSetLibraryImage(item)() },
                    isExpanded.value,
                    {
                        BookSetToggleClick(
                            isExpanded,
                            selectedBookSets,
                            item,
                            isOneCommentarySelected,
                        )()
                    },
                )

                // Dividers go only between rows: with three sets, indices 0 and 1 get one and
                // index 2 does not; an empty list shows only the headers.
                if (index != bookSetsToUpgrade.lastIndex) {
                    Divider(
                        modifier = Modifier
                            .absolutePadding(left = 140.dp, top = 8.dp, bottom = 8.dp)
                            .fillMaxWidth(),
                        color = QuabeVioTheme.colors.otDrawerDivider
                    )
                }
            }
        }
    }
}
