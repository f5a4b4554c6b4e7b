/*
 * Wraps a force-navigate callback and a fixed node as a no-argument function that calls the
 * callback with that node.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

internal class NodeForceNavigateAction(val onForceNavigate: (ReferenceItem) -> Unit, val node: ReferenceItem) :
    () -> Unit {
    override fun invoke() {
        onForceNavigate(node)
    }
}
