/*
 * A shared () -> Unit singleton whose invocation has no effect.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

object NoOpAction1 : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
