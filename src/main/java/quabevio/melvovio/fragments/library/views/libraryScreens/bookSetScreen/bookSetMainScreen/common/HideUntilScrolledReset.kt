/*
 * A no-argument callback object that sets the shared hideUntilScrolled state back to false each
 * time it is called.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.runtime.MutableState

internal class HideUntilScrolledReset(
    private val hideUntilScrolled: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        hideUntilScrolled.value = false
    }
}
