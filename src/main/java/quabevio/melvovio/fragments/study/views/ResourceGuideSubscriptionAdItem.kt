/*
 * Lazy-list item that shows the subscription marketing view for the given view model, passing a
 * no-op callback as its second argument; the LazyItemScope parameter is ignored.
 */
package quabevio.melvovio.fragments.study.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import quabevio.melvovio.fragments.library.viewModels.ResourceGuideSubscriptionAdViewModel
import quabevio.melvovio.fragments.library.views.RGSubscriptionMarketingView

class ResourceGuideSubscriptionAdItem(
    private val rgSubAdViewModel: ResourceGuideSubscriptionAdViewModel
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") parentScope: LazyItemScope) {
        RGSubscriptionMarketingView(
            rgSubAdViewModel,
            ResourceGuideNoOpAction
        )
    }
}
