/*
 * Passes an event to viewModel.onOpenNoteInSplit only when it is an OpenNoteInSplit; any other
 * event is ignored.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.split.events.OpenNoteInSplit

class OpenNoteInSplitEventHandler(val viewModel: SplitWindowViewModel) {
    suspend fun handle(event: Any) {
        if (event is OpenNoteInSplit) {
            viewModel.onOpenNoteInSplit(event)
        }
    }
}
