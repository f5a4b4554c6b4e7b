/*
 * Renders one row of a lazy subscription list by passing the subscription at the given position to
 * SubscriptionItem, together with the shared selection callback, the current selection and the
 * colors. The LazyItemScope argument is never used.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import quabevio.melvovio.fragments.subscriptions.data.Subscription

class SubscriptionSelectionItem(
    private val items: List<Subscription>,
    private val onSelected: (Subscription) -> Unit,
    private val selectedSubscription: Subscription,
    private val buttonTextColor: Color,
    private val selectedTextColor: Color,
    private val buttonBgColor: Color,
    private val buttonSelectedBgColor: Color,
    private val buttonBorderColor: Color
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int) {
        // The index must be within items, because the list lookup throws otherwise.
        SubscriptionItem(
            items[index],
            onSelected,
            selectedSubscription,
            buttonTextColor,
            selectedTextColor,
            buttonBgColor,
            buttonSelectedBgColor,
            buttonBorderColor
        )
    }
}
