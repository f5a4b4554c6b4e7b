/*
 * Derives a lazy-grid key from an item's hash code, requiring a ReferenceItem.
 */
package quabevio.melvovio.common.verseChooser

import unnamed.ReferenceItem

internal object VerseChooserListKey : (Any) -> Any {
    override fun invoke(item: Any): Any {
        val node = item as ReferenceItem
        return node.hashCode()
    }
}
