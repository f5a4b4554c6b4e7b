package quabevio.melvovio.fragments.reader.viewModels

import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import unnamed.ComparableObject
import unnamed.TextSelection

/**
 * This class handles [TextSelection] notification messages.
 */
internal class HandleTextSelectionNotification(
    private val notificationData: ComparableObject,
    private val viewModel: BibleWebViewViewModel
) {

    /**
     * This method handles text selection notification messages.
     */
    fun run() {
        // The unchecked cast throws ClassCastException unless the notification data is a
        // TextSelection; the selection is stored per window id.
        val text = (notificationData as TextSelection)
        BibleWebViewRepo.updateTextSelectionInfo(text, viewModel.windowId)
        viewModel.updateReaderStateModel(showTextSelectionPopup = true)
    }
}
