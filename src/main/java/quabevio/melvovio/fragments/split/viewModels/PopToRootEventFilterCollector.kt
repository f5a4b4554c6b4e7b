/*
 * Forwards a value to the wrapped collector only when it is a PopToRootForSplitWebViewTab; other
 * values are dropped, so downstream sees just those events.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.split.events.PopToRootForSplitWebViewTab

import kotlinx.coroutines.flow.FlowCollector

class PopToRootEventFilterCollector<T>(val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is PopToRootForSplitWebViewTab) {
            collector.emit(value)
        }
    }
}
