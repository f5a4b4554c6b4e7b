/*
 * Declares the single command for reporting a selected item.
 */
package quabevio.melvovio.common.collections.viewmodels

interface ISelectorViewModel<T> {

    fun itemSelectedCommand(item: T)
}
