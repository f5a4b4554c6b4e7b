/*
 * Composes the popup's green action button and decides on each press whether to download the
 * selected book sets or skip.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetsUpgradePopup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import quabevio.melvovio.fragments.library.models.BookSet

@Suppress("FunctionName")
class DownloadOrSkipSlot(
    private val isOneCommentarySelected: MutableState<Boolean>,
    private val onDownload: Function1<Iterable<BookSet>, Unit>,
    private val selectedBookSets: Set<BookSet>,
    private val onSkip: () -> Unit
) {

    @Composable
    operator fun invoke() {
        DownloadOrSkipGreenButton(
            isOneCommentarySelected.value,
        ) {
            // The flag is read again inside the click lambda, so with nothing selected the same
            // button skips instead of downloading.
            if (isOneCommentarySelected.value) onDownload(selectedBookSets)
            else onSkip()
        }
    }

}
