/*
 * Click handler that calls setShowResourceInfo(false), with no other effect.
 */
package quabevio.melvovio.fragments.library.views.common

class ShowResourceInfoDismissAction(val setShowResourceInfo: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        setShowResourceInfo(false)
    }
}
