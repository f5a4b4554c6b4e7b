/*
 * No-op callback for places that require a () -> Unit.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

internal object EmptyAction: () -> Unit {
    override fun invoke() {
    }
}
