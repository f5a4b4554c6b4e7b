/*
 * Filters the source flow down to OpenNoteInSplit values; each collect call collects the source
 * anew through OpenNoteInSplitFilterCollector.
 */
package quabevio.melvovio.fragments.split.viewModels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class OpenNoteInSplitFilter(private val source: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        source.collect(OpenNoteInSplitFilterCollector(collector))
    }
}
