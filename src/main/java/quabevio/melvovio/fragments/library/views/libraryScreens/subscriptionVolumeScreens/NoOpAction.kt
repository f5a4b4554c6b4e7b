/*
 * A shared action that does nothing when invoked, for callbacks that need no effect.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
