/*
 * Records a verse selection notification in the repository under the view model's window id.
 */
package quabevio.melvovio.fragments.reader.viewModels

import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo
import unnamed.ComparableObject
import unnamed.HyperlinkTarget

internal class HandleVerseSelectionNotification(
    private val notificationData: ComparableObject,
    private val viewModel: BibleWebViewViewModel
) {

    fun run() {
        // The cast throws ClassCastException if the payload is not a HyperlinkTarget.
        val verseSelection = (notificationData as HyperlinkTarget)
        BibleWebViewRepo.updateVerseSelectionInfo(verseSelection, viewModel.windowId)
    }
}
