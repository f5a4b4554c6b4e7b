/*
 * Toggles one book set's selection on click, keeping its own selected state, the shared selected
 * set and the any-selected flag in step.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.library.models.BookSet

class BookSetToggleClick(
    private val isSelected: MutableState<Boolean>,
    private val selectedBookSets: MutableSet<BookSet>,
    private val bookSet: BookSet,
    private val isOneCommentarySelected: MutableState<Boolean>,
) {

    operator fun invoke() {
        isSelected.value = !isSelected.value
        if (!isSelected.value) selectedBookSets.remove(bookSet)
        else selectedBookSets.add(bookSet)
        // The flag reflects the whole set, not this item: unselecting one of two selected sets
        // leaves size 1, so the flag stays true.
        isOneCommentarySelected.value = selectedBookSets.size > 0
    }

}
