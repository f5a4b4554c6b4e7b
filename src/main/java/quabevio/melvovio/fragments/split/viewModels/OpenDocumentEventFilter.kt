/*
 * Wraps a flow collector so that only open-document web view events are passed downstream, and any
 * other value is dropped without effect.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.reader.models.dataModels.IWebViewEvents
import quabevio.melvovio.fragments.reader.models.dataModels.OpenDocumentInWebView

import kotlinx.coroutines.flow.FlowCollector

class OpenDocumentEventFilter<T>(private val collector: FlowCollector<T>): FlowCollector<T>{
	override suspend fun emit(value: T) {
		// Each value must be a web view event or null, because the cast fails for any other type;
		// a null value matches no branch and is dropped.
		when(value as IWebViewEvents?){
			is OpenDocumentInWebView -> {
				collector.emit(value)
			}
			else -> {}
		}
	}
}
