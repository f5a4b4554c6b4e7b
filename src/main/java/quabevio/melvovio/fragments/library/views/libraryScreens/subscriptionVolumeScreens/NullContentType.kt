/*
 * Returns null for every input, since the Void? type allows nothing else.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

object NullContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?) = null
}
