/*
 * Accepts an id and ignores it, for slots that need a (Long) -> Unit.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

private class NoOpLongFunction : (Long) -> Unit {
    override fun invoke(id: Long) {
    }
}
