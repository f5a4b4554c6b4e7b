/*
 * Key function for a lazy list. It looks up the item at the given index and returns what the
 * supplied key function gives for that index and item.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.data.SVProductResult

private class VolumeItemKeyLambda(
    private val key: (Int, SVProductResult) -> Any,
    private val items: List<SVProductResult>
): (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(
            index,
            items[index]
        )
    }

}
