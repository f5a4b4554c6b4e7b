/*
 * Dp callback that ignores its argument, for slots needing no reaction.
 */
package quabevio.melvovio.fragments.split.views

import androidx.compose.ui.unit.Dp

internal object SplitWindowDpNoOp : (Dp) -> Unit {

    override fun invoke(value: Dp) = Unit
}
