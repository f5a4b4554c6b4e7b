/*
 * Routes web view events into the split view model: open-document events are passed to
 * onOpenDocInSplit, and every other event type is ignored.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView

suspend fun SplitWindowViewModel.handleSplitWebViewEvent(events: IWebViewEvents) {
	when (events) {
		is OpenDocumentInWebView -> {
			onOpenDocInSplit(events)
		}

		else -> {}
	}
}
