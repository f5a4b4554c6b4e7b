/*
 * Keeps one shared lazy-list item lambda for the simple browse screen. It ignores its
 * LazyItemScope and shows VolumesLoadingSpinnerItem, the same loading row the picker screen uses.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.subscriptionVolumeScreens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsSubscriptionVolumeSimpleBrowseScreenKt {
    // List item shown while volumes are loading
    @Suppress("UNCHECKED_CAST")
    internal val loadingSpinnerItem: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-551334940, false) @Composable { _: LazyItemScope ->
            VolumesLoadingSpinnerItem()
        } as Function3<LazyItemScope, Composer, Int, Unit>
}
