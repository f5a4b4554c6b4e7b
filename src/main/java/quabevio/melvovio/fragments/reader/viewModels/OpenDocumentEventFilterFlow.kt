/*
 * Filters an upstream flow of web view events down to OpenDocumentInWebView events through
 * OpenDocumentEventFilterCollector.
 */
package quabevio.melvovio.fragments.reader.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * An [Flow] implementation that filters OpenDocumentInWebView events.
 */
class OpenDocumentEventFilterFlow(private val upstream: Flow<IWebViewEvents>) : Flow<IWebViewEvents> {

    override suspend fun collect(collector: FlowCollector<IWebViewEvents>) {
        // Each collect call starts a new upstream collection with a fresh filter.
        upstream.collect(OpenDocumentEventFilterCollector(collector))
    }
}
