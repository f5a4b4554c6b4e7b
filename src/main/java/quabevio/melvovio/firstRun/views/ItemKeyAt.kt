/*
 * Adapts a per-Bible key function to an index lookup, so i must index items.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

class ItemKeyAt(private val key:(StoreFirstRunBible)->Any, private val items:List<StoreFirstRunBible>) : (Int)->Any {
    override fun invoke(i:Int):Any {
        val item = items[i]
        return key(item)
    }
}
