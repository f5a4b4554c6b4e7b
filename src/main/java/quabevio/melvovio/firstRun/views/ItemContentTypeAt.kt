/*
 * Adapts a per-Bible content-type function to an index-based one by looking up items[i] first.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

class ItemContentTypeAt(private val contentType:(StoreFirstRunBible)->Any?,
    private val items:List<StoreFirstRunBible>) : (Int)->Any?
{
    override fun invoke(i:Int): Any? {
        val item = items[i]
        return contentType(item)
    }
}
