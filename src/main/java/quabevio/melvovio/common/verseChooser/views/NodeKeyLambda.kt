/*
 * Supplies a node's hashCode as its lazy-list item key.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

private object NodeKeyLambda : (ReferenceItem) -> Any {
    override fun invoke(node: ReferenceItem): Any {
        return node.hashCode()
    }
}
