package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.lifecycle.ViewModel

// No-op view model callback used by tag selection
internal class TagSelectionCallback : Function1<ViewModel, Unit> {
    /**
     * Deliberately empty; gives callers a non-null callback when they have no reaction to a view
     * model change.
     */
    override fun invoke(it: ViewModel) {
    }
}
