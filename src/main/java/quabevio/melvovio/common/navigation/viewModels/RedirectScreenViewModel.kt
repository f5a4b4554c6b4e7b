/*
 * Holds a one-way flag, surviving recomposition as a ViewModel, recording that a redirect already
 * navigated; nothing resets it to false.
 */
package quabevio.melvovio.common.navigation.viewModels

import androidx.lifecycle.ViewModel

class RedirectScreenViewModel : ViewModel() {
    private var _alreadyNavigated: Boolean = false
    val alreadyNavigated: Boolean get() = _alreadyNavigated

    fun onNavigated() {
        _alreadyNavigated = true
    }
}
