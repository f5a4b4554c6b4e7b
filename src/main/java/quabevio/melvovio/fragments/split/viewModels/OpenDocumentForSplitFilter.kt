package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps the source flow so each collector sees only what OpenDocumentEventFilter lets
 * through; the source is collected anew for each collect call.
 */
class OpenDocumentForSplitFilter(private val source: Flow<IWebViewEvents>) : Flow<IWebViewEvents> {
    override suspend fun collect(collector: FlowCollector<IWebViewEvents>) {
        source.collect(OpenDocumentEventFilter(collector))
    }
}
