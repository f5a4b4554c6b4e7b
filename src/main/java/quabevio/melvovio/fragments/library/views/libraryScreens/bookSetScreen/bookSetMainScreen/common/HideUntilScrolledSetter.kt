/*
 * Wraps a MutableState<Boolean> as a (Boolean) -> Unit callback that writes each received value
 * straight into that state.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.bookSetScreen.bookSetMainScreen.common

import androidx.compose.runtime.MutableState

class HideUntilScrolledSetter(
    private val hideUntilScrolled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(hide: Boolean) { hideUntilScrolled.value = hide }
}
