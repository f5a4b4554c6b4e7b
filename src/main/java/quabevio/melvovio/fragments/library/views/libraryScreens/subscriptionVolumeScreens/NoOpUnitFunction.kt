/*
 * Does nothing when called, for slots that need a () -> Unit.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

private class NoOpUnitFunction : () -> Unit {
    override fun invoke() {
    }
}
