/*
 * Holds one shared composable lambda that emits nothing. It is for places where a content slot
 * must be supplied but should stay empty.
 */
package quabevio.melvovio.fragments.library.views.libraryScreens.storageOverviewScreen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsStorageOverviewScreenKt {
    // Empty content slot
    @Suppress("UNCHECKED_CAST")
    internal val emptyContent: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1786736994, false) @Composable {
        } as Function2<Composer, Int, Unit>
}
