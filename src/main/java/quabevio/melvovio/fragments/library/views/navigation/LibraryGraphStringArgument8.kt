/*
 * Marks a navigation argument as a non-nullable string with no default, so a route using it must
 * always pass a value.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object LibraryGraphStringArgument8 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
        navArgument.nullable = false
    }
}
