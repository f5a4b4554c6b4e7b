/*
 * Opens the document carried by an OpenDocumentInWebView event on the main dispatcher, then marks
 * the event consumed so later deliveries of the same event are skipped.
 */
package quabevio.melvovio.fragments.reader.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles OpenDocumentInWebView events that were not consumed yet.
 */
internal class OpenDocumentEventHandler(private val viewModel: BibleWebViewViewModel) {

    suspend fun handle(events: IWebViewEvents) {
        val openDocument = (events as OpenDocumentInWebView)
        if (!openDocument.consumed) {
            withContext(Dispatchers.Main) {
                // Parsing history takes precedence: when present, doc and location are ignored.
                if (openDocument.parsingHistoryData != null) {
                    viewModel.openDocumentWithHistory(openDocument.parsingHistoryData)
                } else {
                    viewModel.openDocument(
                        openDocument.doc,
                        openDocument.location
                    )
                }
                // Set only after the open call returns, so a thrown exception leaves the event
                // unconsumed.
                openDocument.consumed = true
            }
        }
    }
}
