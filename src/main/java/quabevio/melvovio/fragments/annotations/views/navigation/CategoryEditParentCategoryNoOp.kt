/*
 * Supplies a ViewModel callback that ignores the view model it receives.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.lifecycle.ViewModel

internal object CategoryEditParentCategoryNoOp : (@Suppress("UNUSED_PARAMETER") ViewModel) -> Unit {

    override fun invoke(viewModel: ViewModel) {
        // No op
    }
}
