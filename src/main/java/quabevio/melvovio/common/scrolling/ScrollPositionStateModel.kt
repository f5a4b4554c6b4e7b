/*
 * Immutable data class form of the scroll position contract, compared and copied by value.
 */
package quabevio.melvovio.common.scrolling

data class ScrollPositionStateModel(
    override val lastItemIndex: Int,
    override val onLastItemIndexChanged: (index: Int) -> Unit
): IRememberScrollPositionStateModel
