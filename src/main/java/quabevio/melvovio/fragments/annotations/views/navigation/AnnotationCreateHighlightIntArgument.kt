/*
 * Configures a non-nullable Int navigation argument that takes the value 1 whenever the route is
 * opened without it.
 */
package quabevio.melvovio.fragments.annotations.views.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

private object AnnotationCreateHighlightIntArgument : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.IntType
        navArgument.defaultValue = 1
        navArgument.nullable = false
    }
}
