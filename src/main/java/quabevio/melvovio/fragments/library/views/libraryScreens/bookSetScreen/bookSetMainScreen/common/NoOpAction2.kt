/*
 * Another () -> Unit singleton that does nothing when invoked.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

object NoOpAction2 : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
