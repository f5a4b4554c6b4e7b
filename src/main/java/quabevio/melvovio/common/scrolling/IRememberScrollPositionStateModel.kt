/*
 * Contract pairing a last item index with a callback that reports changes to it.
 */
package quabevio.melvovio.common.scrolling

interface IRememberScrollPositionStateModel {
    val lastItemIndex: Int
    val onLastItemIndexChanged: (Int) -> Unit
}
