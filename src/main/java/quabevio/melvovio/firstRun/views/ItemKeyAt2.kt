/*
 * Same as ItemKeyAt: looks up items[i] and returns the key function's result for it.
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.StoreFirstRunBible

class ItemKeyAt2(private val key:(StoreFirstRunBible)->Any, private val items:List<StoreFirstRunBible>) : (Int)->Any {
    override fun invoke(i:Int):Any {
        val item = items[i]
        return key(item)
    }
}
