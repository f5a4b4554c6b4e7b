/*
 * Marks a navigation argument as a non-nullable long with a default of -1, so a route may leave it
 * out.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object SubscriptionVolumeIdArgument5 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
        navArgument.nullable = false
        // The L suffix makes the default a Long, which LongType expects.
        navArgument.defaultValue = -1L
    }
}
