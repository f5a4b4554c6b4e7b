/*
 * Marks a navigation argument as a non-nullable integer with no default, so every route using it
 * must supply a value.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object LibraryGraphIntArgument20 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.IntType
        navArgument.nullable = false
    }
}
