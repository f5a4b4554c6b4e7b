/*
 * Wraps a downstream collector and passes on only OpenDocumentInWebView values; every other
 * emitted value is dropped without error.
 */
package quabevio.melvovio.fragments.reader.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] implementation that filters OpenDocumentInWebView events.
 */
class OpenDocumentEventFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // A dropped value just returns, so upstream keeps emitting.
        if (value is OpenDocumentInWebView) {
            collector.emit(value)
        }
    }
}
