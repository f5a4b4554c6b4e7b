/*
 * Uses a node's hashCode as its list key, so nodes with equal hashes get equal keys.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

internal fun VerseChooserListKey(node: ReferenceItem): Any = node.hashCode()
