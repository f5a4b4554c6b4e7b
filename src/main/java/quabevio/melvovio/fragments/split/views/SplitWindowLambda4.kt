/*
 * Accepts a Dp value and ignores it, acting as a no-op callback.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.ui.unit.Dp

internal object SplitWindowLambda4 : (Dp) -> Unit {
    override fun invoke(value: Dp) { }
}
