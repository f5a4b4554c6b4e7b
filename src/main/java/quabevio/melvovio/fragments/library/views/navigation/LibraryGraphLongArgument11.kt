/*
 * Marks a navigation argument as a non-nullable long with no default, so each route using it must
 * pass a value.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object LibraryGraphLongArgument11 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
        navArgument.nullable = false
    }
}
