/*
 * Turns a per-item key function into an index-based one by reading the item at that index.
 */
package quabevio.melvovio.common.verseChooser.views

import unnamed.ReferenceItem

public class VerseChooserItemKey(private val key: (ReferenceItem) -> Any, private val items: List<ReferenceItem>): (Int) ->  Any {
    public override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
