/*
 * Content-type function for a lazy list. It returns null for every index, so items carry no
 * content type.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import quabevio.melvovio.fragments.library.data.SVProductResult

private class VolumeItemContentTypeLambda(
    private val items: List<SVProductResult>
): (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }

}
