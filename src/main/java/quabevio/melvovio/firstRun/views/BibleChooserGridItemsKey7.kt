/*
 * Index-based key adapter: it returns key applied to the bible at items[index].
 */
package quabevio.melvovio.firstRun.views

import quabevio.melvovio.firstRun.models.IFirstRunBible

class BibleChooserGridItemsKey7(private val key: (IFirstRunBible) -> Any, private val items: List<IFirstRunBible>):  (Int) -> Any{
    override fun invoke(index: Int): Any =key.invoke(items[index])
}
