/*
 * Marks a navigation argument as a non-nullable integer that takes the value -1 when a route omits
 * it.
 */
package quabevio.melvovio.fragments.library.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object LibraryGraphIntArgumentDefault4 : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.IntType
        // The plain -1 literal is an Int, which matches IntType.
        navArgument.defaultValue = -1
        navArgument.nullable = false
    }
}
