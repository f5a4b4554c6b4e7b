/*
 * Maps a grid index to a content type by applying contentType to the bible at that index in items.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.IFirstRunBible

class BibleChooserGridItemsContentType4(private val contentType: (IFirstRunBible) -> Any?, private val items: List<IFirstRunBible>):
    (Int) -> Any? {
    override fun invoke(index: Int): Any? =contentType.invoke(items[index])
}
