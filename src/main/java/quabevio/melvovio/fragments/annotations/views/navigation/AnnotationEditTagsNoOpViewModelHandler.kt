/*
 * Handler that accepts any ViewModel and does nothing, for callers that require a ViewModel
 * callback.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.lifecycle.ViewModel

internal object AnnotationEditTagsNoOpViewModelHandler : (ViewModel) -> Unit {
    override fun invoke(viewModel: ViewModel) = Unit
}
