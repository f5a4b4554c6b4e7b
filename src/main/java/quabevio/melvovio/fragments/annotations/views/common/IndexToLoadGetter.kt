/*
 * Returns the current indexes-to-load value on each call, reading the state every time.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.runtime.State

class IndexToLoadGetter(
    private val indexesToLoad: State<Int>
) : (() -> Int) {
    override fun invoke(): Int {
        return indexesToLoad.value
    }
}
