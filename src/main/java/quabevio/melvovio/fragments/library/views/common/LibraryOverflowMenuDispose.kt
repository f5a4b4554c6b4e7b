/*
 * Effect cleanup that resets dropdownMenuWidth to 200f on dispose, undoing the 15-step growth from
 * overflowing menu item titles.
 */
package quabevio.melvovio.fragments.library.views.common

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableFloatState

class LibraryOverflowMenuDispose(private val dropdownMenuWidth: MutableFloatState) : DisposableEffectResult {
    override fun dispose() {
        dropdownMenuWidth.floatValue = 200f
    }

}
