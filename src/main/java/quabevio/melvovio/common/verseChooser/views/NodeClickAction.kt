/*
 * Binds one node to a click callback, so invoking this object passes that node to the callback.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

internal class NodeClickAction(val onNodeClick: (ReferenceItem) -> Unit, val node: ReferenceItem) : () -> Unit {
    override fun invoke() {
        onNodeClick(node)
    }
}
