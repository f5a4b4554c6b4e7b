/*
 * Ignores its Long argument; it fills onDrillIntoSubscriptionManagement, so subscription volumes
 * never drill any further.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

internal object NoOpLongAction : (Long) -> Unit {
    override fun invoke(arg: Long) {
    }
}
