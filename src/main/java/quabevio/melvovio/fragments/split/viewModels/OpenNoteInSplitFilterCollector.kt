/*
 * Forwards a value to the wrapped collector only when it is an OpenNoteInSplit; every other value
 * is dropped, so nothing is emitted for it.
 */
package quabevio.melvovio.fragments.split.viewModels

import quabevio.melvovio.fragments.split.events.OpenNoteInSplit

import kotlinx.coroutines.flow.FlowCollector

class OpenNoteInSplitFilterCollector<T>(val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is OpenNoteInSplit) {
            collector.emit(value)
        }
    }
}
