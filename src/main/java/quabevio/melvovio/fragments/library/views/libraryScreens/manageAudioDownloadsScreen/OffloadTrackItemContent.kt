/*
 * Renders one row of the offload-tracks list from the item at index: TrackContent shows its name,
 * bracketed formatted size and download progress, and a divider follows. Downloaded items get the
 * red remove icon, the otBlackOrWhite colour and an offload action bound to that item; others get
 * no icon, otBlackOrWhite54 and OffloadTrackNoOp. When index equals the last index of
 * audioBookItems, 5 dp of spacing is added below.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.StorageUtils

import unnamed.concatThreeStrings

internal class OffloadTrackItemContent(
    private val items: List<*>,
    private val offloadItem: (AudioBookDownloadItem) -> Unit,
    private val audioBookItems: List<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any entry that is not an AudioBookDownloadItem makes this cast throw ClassCastException.
        val audioItem = items[index] as AudioBookDownloadItem
        val (trashIcon, clickAction) =
            if (audioItem.downloaded.value) {
                Pair(
                    QuabeVioTheme.icons.otRemoveCircleRed,
                    remember(offloadItem, audioItem) {
                        OffloadTrackFunction(offloadItem, audioItem)
                    },
                )
            } else {
                Pair(null, OffloadTrackNoOp)
            }
        TrackContent(
            audioItem.name,
            concatThreeStrings("(", StorageUtils.formatSize(audioItem.size.toLong()), ")"),
            formatDownloadProgress(audioItem),
            if (audioItem.downloaded.value) {
                QuabeVioTheme.colors.otBlackOrWhite
            } else {
                QuabeVioTheme.colors.otBlackOrWhite54
            },
            trashIcon,
            clickAction,
        )

        OTHorizontalDivider()
        if (index == audioBookItems.lastIndex) {
            Spacer(Modifier.height(5.dp))
        }
    }
}
