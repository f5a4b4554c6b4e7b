/*
 * Builds one row of the audio downloads list for a given index. The icon, tap action and text
 * colour come from the item's downloaded and downloading flags plus the editing flag, and the size
 * and progress are formatted as text. All of these go to TrackContent, followed by a divider. Each
 * per-item callback is wrapped in remember keyed on the callback and the item, so the same lambda
 * is reused across recompositions until either one changes.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.manageAudioDownloadsScreen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.fragments.library.models.AudioBookDownloadItem
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.StorageUtils

/**
 * ManageAudioDownloadsScreen.DownloadTrackContentList — per-item content (icon, click action).
 * Lambda: LazyItemScope.(Int) -> Unit.
 */
class DownloadTrackItemContent(
    private val items: List<AudioBookDownloadItem>,
    private val isEditing: Boolean,
    private val offloadItem: (AudioBookDownloadItem) -> Unit,
    private val downloadItem: (AudioBookDownloadItem) -> Unit,
    private val cancelItem: (AudioBookDownloadItem) -> Unit,
    private val audioBookItems: List<AudioBookDownloadItem>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, or this throws.
        val item = items[index]
        val onOffload: () -> Unit = remember(offloadItem, item) { { offloadItem(item) } }
        val onDownload: () -> Unit = remember(downloadItem, item) { { downloadItem(item) } }
        val onCancel: () -> Unit = remember(cancelItem, item) { { cancelItem(item) } }
        val onNone: () -> Unit = {}

        // Branches are checked in order, so a downloaded item that is not downloading and not in
        // edit mode matches none of them and gets no icon.
        val icon: Int? = when {
            item.downloaded.value && isEditing -> QuabeVioTheme.icons.otRemoveCircleRed
            !item.downloaded.value && !item.downloading.value -> QuabeVioTheme.icons.otDownloadableGreenCircle
            item.downloading.value -> QuabeVioTheme.icons.otCancelCircle
            else -> null
        }
        // Uses the same conditions in the same order as icon, so a tap does what the icon shows;
        // the no-icon case gets onNone.
        val action: () -> Unit = when {
            item.downloaded.value && isEditing -> onOffload
            !item.downloaded.value && !item.downloading.value -> onDownload
            item.downloading.value -> onCancel
            else -> onNone
        }

        val sizeText = "(${StorageUtils.formatSize(item.size.toLong())})"
        val progressText = formatDownloadProgress(item)
        // Downloaded items use the full text colour; all others use the otBlackOrWhite54 colour.
        val textColor = if (item.downloaded.value) QuabeVioTheme.colors.otBlackOrWhite else QuabeVioTheme.colors.otBlackOrWhite54

        TrackContent(
            item.name,
            sizeText,
            progressText,
            textColor,
            icon,
            action
        )
        OTHorizontalDivider()
        // Only the row whose index equals audioBookItems' last index gets the extra bottom
        // spacing.
        if (index == audioBookItems.lastIndex) {
            Spacer(modifier = Modifier.padding(bottom = 5.dp))
        }
    }
}
