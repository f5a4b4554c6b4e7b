/*
 * Exposes an integer state as a no-argument getter; each call reads its current value.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State

class RibbonsIndexesToLoadState(
    private val indexesToLoad: State<Int>
) : () -> Int {
    override fun invoke() = indexesToLoad.value
}
